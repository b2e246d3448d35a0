/*
 * Parcelable carrier for a Wi-Fi connection status: a numeric status type plus a message. The type
 * is kept as a raw int rather than an enum. The message is written first and then the type, and
 * the Parcel constructor reads them back in that order.
 */
package com.veltero.access.datamodel.connect;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiConnectStatus implements Parcelable {

    private String mMessage;
    /**
     * Plain int code; nothing in this class checks it against a known status value.
     */
    private int mWifiConnectStatusType;

    /**
     * Must read in the order writeToParcel writes: the string first, then the int.
     */
    protected WifiConnectStatus(Parcel in) {
        mMessage = in.readString();
        mWifiConnectStatusType = in.readInt();
    }

    public int getWifiConnectStatusType() {
        return mWifiConnectStatusType;
    }

    public String getMessage() {
        return mMessage;
    }

    public WifiConnectStatus(int wifiConnectStatusType, String message) {
        this.mWifiConnectStatusType = wifiConnectStatusType;
        this.mMessage = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMessage);
        dest.writeInt(mWifiConnectStatusType);
    }

    public static final Parcelable.Creator<WifiConnectStatus> CREATOR = new Parcelable.Creator<WifiConnectStatus>() {
        @Override
        public WifiConnectStatus createFromParcel(Parcel in) {
            return new WifiConnectStatus(in);
        }

        @Override
        public WifiConnectStatus[] newArray(int size) {
            return new WifiConnectStatus[size];
        }
    };
}
