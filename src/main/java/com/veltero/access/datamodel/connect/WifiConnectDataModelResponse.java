/*
 * Bundles the outcome of a Wi-Fi connect attempt into a Parcelable that has no setters and can be
 * passed between Android components. It holds the originating request, the network id from adding
 * the network, the resulting WifiInfo and a measured download speed in megabits. writeToParcel and
 * the Parcel constructor must stay in lockstep. CREATOR is the entry point Android uses to rebuild
 * instances from a Parcel.
 */
package com.veltero.access.datamodel.connect;

import android.net.wifi.WifiInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class WifiConnectDataModelResponse implements Parcelable {

    private WifiConnectDataModelRequest mRequest;
    private int mWifiAddRequestNetworkId;
    private WifiInfo mWifiInfo;
    private double mDownloadSpeedInMBits;

    public WifiConnectDataModelResponse(WifiConnectDataModelRequest request, int wifiAddRequestNetworkId, WifiInfo wifiInfo, double downloadSpeedInMBits) {
        this.mRequest = request;
        this.mWifiAddRequestNetworkId = wifiAddRequestNetworkId;
        this.mWifiInfo = wifiInfo;
        this.mDownloadSpeedInMBits = downloadSpeedInMBits;
    }

    public WifiConnectDataModelRequest getRequest() {
        return mRequest;
    }

    public WifiInfo getWifiInfo() {
        return mWifiInfo;
    }

    public int getWifiAddRequestNetworkId() {
        return mWifiAddRequestNetworkId;
    }

    public double getDownloadSpeedInMBits() {
        return mDownloadSpeedInMBits;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the parcel format. The Parcel constructor reads request, id,
        // WifiInfo and speed in exactly this sequence, so adding or reordering a field means
        // changing both places.
        dest.writeParcelable(this.mRequest, flags);
        dest.writeInt(this.mWifiAddRequestNetworkId);
        dest.writeParcelable(this.mWifiInfo, flags);
        dest.writeDouble(this.mDownloadSpeedInMBits);
    }

    protected WifiConnectDataModelResponse(Parcel in) {
        // Each nested Parcelable is read with its own class's loader so Android can resolve the
        // concrete type while unparcelling.
        this.mRequest = in.readParcelable(WifiConnectDataModelRequest.class.getClassLoader());
        this.mWifiAddRequestNetworkId = in.readInt();
        this.mWifiInfo = in.readParcelable(WifiInfo.class.getClassLoader());
        this.mDownloadSpeedInMBits = in.readDouble();
    }

    /**
     * Android looks up this public static field by its exact name to recreate instances. newArray
     * supplies typed arrays when a list of these is unparcelled.
     */
    public static final Parcelable.Creator<WifiConnectDataModelResponse> CREATOR = new Parcelable.Creator<WifiConnectDataModelResponse>() {
        @Override
        public WifiConnectDataModelResponse createFromParcel(Parcel source) {
            return new WifiConnectDataModelResponse(source);
        }

        @Override
        public WifiConnectDataModelResponse[] newArray(int size) {
            return new WifiConnectDataModelResponse[size];
        }
    };
}
