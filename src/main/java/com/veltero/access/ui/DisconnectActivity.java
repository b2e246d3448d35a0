/*
 * Screen that confirms leaving a Wi-Fi network. onCreate reads the SSID, BSSID and owner name
 * extras, dismisses the notification that matches the launching intent's action, and fills two
 * labels with the owner name. disconnectWifi is a view click handler: it stores a self-block
 * expiration for the network, disconnects, removes the current network entry, and closes the
 * screen.
 */
package com.veltero.access.ui;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltero.access.NotificationManagerUtil;
import com.veltero.access.R;
import com.veltero.access.WifiAutoConnectUtils;
import com.veltero.access.WifiManagerUtil;

public class DisconnectActivity extends BaseActivity
{
    public static final String EXTRA_SSID = "SSID";
    public static final String EXTRA_BSSID = "BSSID";
    public static final String EXTRA_OWNER_NAME = "OWNER";

    private String mSSID = "";
    private String mBSSID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disconnect);

        Intent intent = getIntent();

        mSSID = intent.getStringExtra(EXTRA_SSID);
        mBSSID = intent.getStringExtra(EXTRA_BSSID);
        String ownerName = intent.getStringExtra(EXTRA_OWNER_NAME);
        String action = intent.getAction();
        // A null action is mapped to an empty string because switching on a null String throws
        // NullPointerException; unknown actions dismiss nothing.
        switch (action != null ? action : "")
        {
            case NotificationManagerUtil.NO_INTERNET_INTENT_ACTION:
                NotificationManagerUtil.getInstance().dismissNoInternetNotification(this);
                break;

            case NotificationManagerUtil.LOGIN_EXTRA_INTENT_ACTION:
                NotificationManagerUtil.getInstance().dismissLoginRequiredNotification(this);
                break;

            case NotificationManagerUtil.DISCONNECT_FROM_WIFI_INTENT_ACTION:
                NotificationManagerUtil.getInstance().dismissConnectNotification(this);
                break;
        }
        TextView tv = (TextView) this.findViewById(R.id.content_disconnect_text_view_title);
        // Both labels are format templates filled with ownerName, which is null when the extra is
        // missing.
        tv.setText(String.format(getResources().getString(R.string.content_disconnect_message_title), ownerName));

        tv = (TextView) this.findViewById(R.id.content_disconnect_text_view_subtitle);
        tv.setText(String.format(getResources().getString(R.string.content_disconnect_message_subtitle), ownerName));
    }

    public void disconnectWifi(View view)
    {
        // If either extra is missing, nothing is stored or disconnected, but the screen still
        // finishes.
        if((mSSID != null) && (mBSSID != null))
        {
            WifiAutoConnectUtils.storeUserBlockedHimselfFromWifiExpirationDate(this, mSSID, mBSSID);
            WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            if (wifiManager != null)
            {
                WifiInfo connectedWifiInfo = wifiManager.getConnectionInfo();
                if(connectedWifiInfo != null)
                {
                    // The network id is read before disconnecting so the same entry can be removed
                    // afterward.
                    int connectedWifiId = connectedWifiInfo.getNetworkId();
                    wifiManager.disconnect();
                    WifiManagerUtil.getInstance().removeNetwork(connectedWifiId, mSSID, this);
                }
            }
        }
        // Runs on every path, so each tap closes the screen.
        finish();
    }
}
