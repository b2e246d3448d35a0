/*
 * Holds one connect request: SSID, BSSID, password and the open, WEP, WPA and WPA2 flags, and can
 * be passed through a Parcel. WifiConnectDataModelImpl uses the SSID, password and flags to choose
 * and build a network configuration.
 */
package com.veltero.access.datamodel.connect;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiConnectDataModelRequest implements Parcelable {
    private String mSSID = null;
    private String mBSSID = null;
    private String mPassword = null;
    private boolean mIsOpen = false;
    private boolean mIsWEP = false;
    private boolean mIsWPA = false;
    private boolean mIsWPA2 = false;

    /**
     * The flags are not checked against each other; the connect code tests WEP first, then WPA or
     * WPA2, then open.
     */
    public WifiConnectDataModelRequest(String ssid, String bssid, String password, boolean isOpen, boolean isWEP, boolean isWPA, boolean isWPA2) {
        mSSID = ssid;
        mBSSID = bssid;
        mPassword = password;
        mIsOpen = isOpen;
        mIsWEP = isWEP;
        mIsWPA = isWPA;
        mIsWPA2 = isWPA2;
    }

    /**
     * Fields are read in the order writeToParcel writes them, and a stored 0 maps back to true, so
     * each flag survives the round trip.
     */
    protected WifiConnectDataModelRequest(Parcel in) {
        mSSID = in.readString();
        mBSSID = in.readString();
        mPassword = in.readString();
        mIsOpen = in.readInt() == 0;
        mIsWEP = in.readInt() == 0;
        mIsWPA = in.readInt() == 0;
        mIsWPA2 = in.readInt() == 0;
    }

    public static final Creator<WifiConnectDataModelRequest> CREATOR = new Creator<WifiConnectDataModelRequest>() {
        @Override
        public WifiConnectDataModelRequest createFromParcel(Parcel in) {
            return new WifiConnectDataModelRequest(in);
        }

        @Override
        public WifiConnectDataModelRequest[] newArray(int size) {
            return new WifiConnectDataModelRequest[size];
        }
    };

    public String getSSID() {
        return mSSID;
    }

    public String getBSSID() {
        return mBSSID;
    }

    public String getPassword() {
        return mPassword;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public boolean isWEP() {
        return mIsWEP;
    }

    public boolean isWPA() {
        return mIsWPA;
    }

    public boolean isWPA2() {
        return mIsWPA2;
    }

    /**
     * The password is the only field that can change after construction.
     */
    public void setPassword(String password) {
        mPassword = password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order here must match the read order in the Parcel constructor.
        parcel.writeString(mSSID);
        parcel.writeString(mBSSID);
        parcel.writeString(mPassword);
        // Flags are written as 0 for true and 1 for false
        parcel.writeInt(mIsOpen ? 0 : 1);
        parcel.writeInt(mIsWEP ? 0 : 1);
        parcel.writeInt(mIsWPA ? 0 : 1);
        parcel.writeInt(mIsWPA2 ? 0 : 1);
    }
}
