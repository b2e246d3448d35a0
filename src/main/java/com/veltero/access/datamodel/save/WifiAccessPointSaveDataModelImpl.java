/*
 * Creates or updates a wifi access point on Parse through two chained background lookups. save
 * first looks up the owner by its place id, then the inner callback keeps that owner across the
 * asynchronous gap and looks for an access point with the same SSID and BSSID. A found access
 * point gets the scanned fields copied onto it, and otherwise the given object is saved as new. A
 * failure at either step stops the chain with an error callback. Success and error callbacks all
 * receive the caller's original object.
 */
package com.veltero.access.datamodel.save;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.veltero.access.ParseErrorHandler;
import com.veltero.core.Log;
import com.veltero.core.WifiAccessPoint;
import com.veltero.core.WifiAccessPointOwner;
import com.veltero.core.data.DataModelImpl;

public class WifiAccessPointSaveDataModelImpl extends DataModelImpl<WifiAccessPointSaveDataModelCallback> implements WifiAccessPointSaveDataModel {

    private static final String TAG = WifiAccessPointSaveDataModelImpl.class.getSimpleName();

    @Override
    public void save(WifiAccessPoint wifiAccessPoint) {
        ParseQuery<WifiAccessPointOwner> query = ParseQuery.getQuery(WifiAccessPointOwner.class);
        // Requires the given access point to have a non-null owner, since its place id is the
        // lookup key.
        query.whereEqualTo(WifiAccessPointOwner.GOOGLE_PLACE_ID_KEY, wifiAccessPoint.getOwner().getGooglePlaceId());
        query.getFirstInBackground(new WifiAccessPointOwnerFindCallback(wifiAccessPoint));

    }

    /**
     * Carries state between the two asynchronous steps: the original object is set at construction
     * and the owner is set in done before saveWifiAccessPoint runs. Each save call builds its own
     * instance, so overlapping saves do not share an owner.
     */
    private class WifiAccessPointOwnerFindCallback implements GetCallback<WifiAccessPointOwner> {

        private WifiAccessPoint mOriginalWifiAccessPoint;

        private WifiAccessPointOwner mWifiAccessPointOwner;

        public WifiAccessPointOwnerFindCallback(WifiAccessPoint wifiAccessPointObj) {
            mOriginalWifiAccessPoint = wifiAccessPointObj;
        }

        @Override
        public void done(WifiAccessPointOwner obj, ParseException e) {

            // OBJECT_NOT_FOUND means there is no stored owner rather than a failure. For example,
            // a place seen for the first time returns that code with a null object, so the owner
            // attached to the given access point is used. Any other error code aborts the save.
            if(e == null || e.getCode() == ParseException.OBJECT_NOT_FOUND) {

                Log.d(TAG, "Info about wifi access point owner retrieved");

                if (obj != null) {
                    mWifiAccessPointOwner = obj;
                } else {
                    mWifiAccessPointOwner = mOriginalWifiAccessPoint.getOwner();
                }
                // The owner gets no save call of its own here. It is only attached to the access
                // point before that object is saved below, and any previously deleted owner is
                // revived.
                mWifiAccessPointOwner.setIsDeleted(false);

                saveWifiAccessPoint();

            } else {

                if (e != null) ParseErrorHandler.handleParseError(e);

                for (WifiAccessPointSaveDataModelCallback callback : mCallbacks) {
                    callback.onWifiAccessPointSaveError(mOriginalWifiAccessPoint, e);
                }
            }
        }

        /**
         * An access point's identity is its SSID and BSSID pair, not its object id.
         */
        private void saveWifiAccessPoint() {
            ParseQuery<WifiAccessPoint> query = ParseQuery.getQuery(WifiAccessPoint.class);
            query.whereEqualTo(WifiAccessPoint.SSID_KEY, mOriginalWifiAccessPoint.getSSID());
            query.whereEqualTo(WifiAccessPoint.BSSID_KEY, mOriginalWifiAccessPoint.getBSSID());
            query.getFirstInBackground(new GetCallback<WifiAccessPoint>() {

                @Override
                public void done(WifiAccessPoint obj, ParseException e) {
                    // Same rule as the owner lookup: if nothing matches, the caller's object
                    // itself is saved as a new record.
                    if(e == null || e.getCode() == ParseException.OBJECT_NOT_FOUND) {

                        WifiAccessPoint wifiAccessPoint = mOriginalWifiAccessPoint;

                        if (obj != null) {
                            // TODO: Is there a way to update some but not all fields
                            wifiAccessPoint = obj;

                            // A null MAC address or uploader keeps the stored value, while a null
                            // password overwrites the stored one with an empty string. Link speed,
                            // RSSI, bandwidth, frequency and the four security flags are always
                            // overwritten with the scanned values.
                            if (mOriginalWifiAccessPoint.getMacAddress() != null) {
                                wifiAccessPoint.setMacAddress(mOriginalWifiAccessPoint.getMacAddress());
                            }
                            wifiAccessPoint.setLinkSpeedInMbps(mOriginalWifiAccessPoint.getLinkSpeedInMbps());
                            wifiAccessPoint.setRssi(mOriginalWifiAccessPoint.getRssi());
                            wifiAccessPoint.setBandwidthInMbps(mOriginalWifiAccessPoint.getBandwidthInMbps());
                            if (mOriginalWifiAccessPoint.getPassword() != null) {
                                wifiAccessPoint.setPassword(mOriginalWifiAccessPoint.getPassword());
                            } else {
                                wifiAccessPoint.setPassword("");
                            }
                            wifiAccessPoint.setFrequencyInMhz(mOriginalWifiAccessPoint.getFrequencyInMhz());
                            if (mOriginalWifiAccessPoint.getUploadedBy() != null) {
                                wifiAccessPoint.setUploadedBy(mOriginalWifiAccessPoint.getUploadedBy());
                            }
                            wifiAccessPoint.setIsOpen(mOriginalWifiAccessPoint.isOpen());
                            wifiAccessPoint.setIsWEP(mOriginalWifiAccessPoint.isWEP());
                            wifiAccessPoint.setIsWPA(mOriginalWifiAccessPoint.isWPA());
                            wifiAccessPoint.setIsWPA2(mOriginalWifiAccessPoint.isWPA2());
                        }
                        // In both branches the owner is linked and the deleted flag is cleared, so
                        // saving a previously deleted access point revives it.
                        wifiAccessPoint.setOwner(mWifiAccessPointOwner);
                        wifiAccessPoint.setIsDeleted(false);

                        wifiAccessPoint.saveInBackground(new SaveCallback() {

                            @Override
                            public void done(ParseException e) {
                                if (e != null) {
                                    for (WifiAccessPointSaveDataModelCallback callback : mCallbacks) {
                                        callback.onWifiAccessPointSaveError(mOriginalWifiAccessPoint, e);
                                    }
                                } else {
                                    if (e != null) ParseErrorHandler.handleParseError(e);
                                    for (WifiAccessPointSaveDataModelCallback callback : mCallbacks) {
                                        callback.onWifiAccessPointSaveSuccess(mOriginalWifiAccessPoint);
                                    }
                                }
                            }
                        });
                    } else {

                        if (e != null) ParseErrorHandler.handleParseError(e);

                        for (WifiAccessPointSaveDataModelCallback callback : mCallbacks) {
                            callback.onWifiAccessPointSaveError(mOriginalWifiAccessPoint, e);
                        }
                    }
                }

            });

        }

    }

}
