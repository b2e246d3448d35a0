/*
 * Seven void callbacks, each given the WifiAccessPoint an action applies to, let one implementer
 * respond to whichever action a Wi-Fi list entry raises.
 */
package com.veltero.access.ui;

import com.veltero.core.WifiAccessPoint;

/**
 * No method returns a value, so an implementer handles each action's outcome itself.
 */
public interface WifiListItemActionButtonClickListener {
    void actionButtonLaunchRoute(WifiAccessPoint wifiAccessPoint);
    void actionButtonLaunchUnblock(WifiAccessPoint wifiAccessPoint);
    void actionButtonLaunchDisconnect(WifiAccessPoint wifiAccessPoint);
    void actionButtonLaunchOffers(WifiAccessPoint wifiAccessPoint);
    void actionButtonLaunchShareWifi(WifiAccessPoint wifiAccessPoint);
    void actionButtonLaunchDetailPage(WifiAccessPoint wifiAccessPoint);
    void actionButtonLaunchConnect(WifiAccessPoint wifiAccessPoint);
}
