/*
 * Wraps the system Wi-Fi service to forget saved networks and to read the device's Wi-Fi MAC
 * address, through one shared instance. While Wi-Fi is off, removeNetwork records the SSID in a
 * set kept in shared preferences instead of removing anything. removePreviouslyConnectedWifiInfo
 * later drains that set: it removes each configured network whose SSID matches and then empties
 * the set. Both methods are synchronized, so reads and writes of that set from different threads
 * do not interleave.
 */
package com.veltero.access;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.veltero.core.Log;
import com.veltero.core.util.Utils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiManagerUtil {
    private static final String TAG = "WifiManagerUtil";
    private static final String PREFS_NAME = "WifiManagerUtil";

    private static WifiManagerUtil mInstance = new WifiManagerUtil();

    /**
     * The set stored under this key holds quoted SSIDs, not network ids.
     */
    private final String PREFS_NETWORK_ID_ARRAY_LIST_KEY = "networkIdsOfNetworksToRemove";

    public static WifiManagerUtil getInstance() {
        return mInstance;
    }

    private WifiManagerUtil() {

    }

    public boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        return (wifiManager != null && wifiManager.isWifiEnabled());
    }

    /**
     * With Wi-Fi on, removes the network by id, disables it if removal fails, then saves the
     * configuration. With Wi-Fi off the id is unused: a non-null SSID is queued for
     * removePreviouslyConnectedWifiInfo, and a null one is dropped.
     */
    public synchronized void removeNetwork(int networkId, final String ssid, Context context) {
        if (isWifiEnabled(context)) {
            WifiManager wifiManager = getWifiManager(context);
            boolean isNetworkRemoved = wifiManager.removeNetwork(networkId);
            if (!isNetworkRemoved) {
                Log.w(TAG, "Failed to remove network with id: " + networkId + ". Disabling ...");
                wifiManager.disableNetwork(networkId);
            }
            wifiManager.saveConfiguration();
        } else {
            if (ssid != null) {
                addWifiToRemoveLaterList(ssid, context);
            }
        }
    }

    /**
     * Matches each configured network's SSID, which the system reports in quotes, against the
     * queued set, removing or else disabling each match.
     */
    public synchronized void removePreviouslyConnectedWifiInfo(Context context) {
        Set<String> ssidsOfWifiToRemove = Utils.readStringSet(context, PREFS_NAME, PREFS_NETWORK_ID_ARRAY_LIST_KEY);
        final WifiManager wifiManager = getWifiManager(context);
        if (wifiManager != null
                && ssidsOfWifiToRemove != null
                && ssidsOfWifiToRemove.size() > 0) {
            final List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            if (list != null) {
                for (WifiConfiguration wifiConfiguration : list) {
                    if (wifiConfiguration.SSID != null) {
                        if (ssidsOfWifiToRemove.contains(wifiConfiguration.SSID)) {
                            final int networkId = wifiConfiguration.networkId;
                            boolean isNetworkRemoved = wifiManager.removeNetwork(networkId);
                            if (!isNetworkRemoved) {
                                wifiManager.disableNetwork(networkId);
                            }
                        }
                    }
                }
                // The set is emptied and stored only when the configured list could be read. If
                // getConfiguredNetworks returns null, the queue stays for a later call.
                ssidsOfWifiToRemove.clear();
                wifiManager.saveConfiguration();
                Utils.storeStringSet(context, PREFS_NAME, PREFS_NETWORK_ID_ARRAY_LIST_KEY, new HashSet<String>(ssidsOfWifiToRemove));
            }
        }
    }

    /**
     * Formats the wlan0 hardware address as lowercase hex pairs joined by colons, so bytes 0x0a
     * and 0xff give 0a:ff. Returns an empty string when there is no wlan0 interface, when it has
     * no hardware address, or when any exception is thrown.
     */
    public String getMACAddress() {
        String macAddress = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Every interface other than wlan0 is skipped, so only the first wlan0 found is
                // formatted.
                if (intf != null && (!intf.getName().equalsIgnoreCase("wlan0"))) continue;
                byte[] mac = null;
                if (intf != null) {
                    mac = intf.getHardwareAddress();
                }
                if (mac == null) {
                    return "";
                }

                final StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    buf.append(String.format("%02x:", aMac));
                }
                // Drops the trailing colon left after the last byte.
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ignored) {
        } // eat exceptions
        return macAddress;
    }

    private void addWifiToRemoveLaterList(String ssid, Context context) {
        Set<String> ssidsOfWifiToRemove = Utils.readStringSet(context, PREFS_NAME, PREFS_NETWORK_ID_ARRAY_LIST_KEY);
        if (ssidsOfWifiToRemove == null) {
            ssidsOfWifiToRemove = new HashSet<String>();
        }
        // Stored quoted, as configured networks report their SSID
        ssidsOfWifiToRemove.add("\"" + ssid + "\"");
        Utils.storeStringSet(context, PREFS_NAME, PREFS_NETWORK_ID_ARRAY_LIST_KEY, new HashSet<String>(ssidsOfWifiToRemove));
    }

    /**
     * Looks the service up through the application context rather than the caller's context.
     */
    private WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
