/*
 * A singleton without state over ConnectivityManager. The checks read the Wi-Fi NetworkInfo;
 * bindToWiFiNetwork binds the whole process to the first connected Wi-Fi Network, and
 * unBindFromWiFiNetwork clears that by binding to null. Until the unbind runs, later requests of
 * the process keep going through Wi-Fi.
 */
package com.veltero.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Answers the state of the Wi-Fi connection, and binds the process to the Wi-Fi network so that
 * its requests leave through Wi-Fi even when another network is the default.
 */
public class NetworkUtil {
	private static final NetworkUtil mInstance = new NetworkUtil();

	private NetworkUtil() {
	}

	public static NetworkUtil getInstance() {
		return mInstance;
	}

	public boolean isWiFiConnected(NetworkInfo networkInfo) {
		return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
				&& networkInfo.isConnected();
	}

	public boolean isWiFiConnected(Context context) {
		return isWiFiConnected(getConnectivityManager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI));
	}

	public boolean isWiFiConnecting(Context context) {
		NetworkInfo networkInfo = getConnectivityManager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTING;
	}

	/* Returns false when no connected Wi-Fi network is found to bind to */
	public boolean bindToWiFiNetwork(Context context) {
		// Before Lollipop there is no per-network binding; true lets callers go on as if bound.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return true;
		}
		ConnectivityManager connectivityManager = getConnectivityManager(context);
		for (Network network : connectivityManager.getAllNetworks()) {
			// The first connected Wi-Fi network found is used, and the result is whatever the
			// platform bind call reports.
			if (isWiFiConnected(connectivityManager.getNetworkInfo(network))) {
				return bindProcessToNetwork(connectivityManager, network);
			}
		}
		return false;
	}

	public void unBindFromWiFiNetwork(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			bindProcessToNetwork(getConnectivityManager(context), null);
		}
	}

	@SuppressWarnings("deprecation")
	private boolean bindProcessToNetwork(ConnectivityManager connectivityManager, Network network) {
		// bindProcessToNetwork exists from API 23; on 21 and 22 the older setProcessDefaultNetwork
		// does the same, hence the deprecation suppression.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return connectivityManager.bindProcessToNetwork(network);
		}
		return ConnectivityManager.setProcessDefaultNetwork(network);
	}

	private ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
