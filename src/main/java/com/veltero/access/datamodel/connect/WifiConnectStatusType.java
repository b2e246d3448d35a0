/*
 * Lists the stages and failure reasons of a Wi-Fi connect and bandwidth-estimation flow, each with
 * a fixed integer code. Because the codes are set explicitly, getValue stays stable even if
 * constants are reordered, unlike ordinal().
 */
package com.veltero.access.datamodel.connect;

public enum WifiConnectStatusType {
    UNKNOWN(0),
    IDLE(1),
    CONNECTING(2),
    AUTHENTICATING(3),
    OBTAINING_IP_ADDRESS(4),
    CONNECTED(5),
    CONNECT_ERROR_ENABLE_NETWORK(6),
    CONNECT_ERROR_AUTHENTICATION(7),
    CONNECT_ERROR_WIFI_DISABLED(8),
    CONNECT_ERROR_REQUIRES_WEB_AUTHENTICATION(9),
    CONNECT_WEB_DOWNLOAD_ERROR(10),
    BANDWIDTH_ESTIMATING(11),
    BANDWIDTH_ESTIMATED(12),
    DISCONNECTED(13),
    TIMED_OUT(14),
    CONNECT_ERROR_PHONE_MISSING(15);


    private final int value;
    WifiConnectStatusType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
