/*
 * Marks a wifi access point as deleted on the Parse backend instead of removing it, then reports
 * the outcome to every registered callback. It looks up the stored object by the caller's object
 * id in the background, sets its deleted flag on the fetched copy and saves that in the
 * background. Every callback in each branch receives the caller's original object, not the fetched
 * copy.
 */
package com.veltero.access.datamodel.delete;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.veltero.access.ParseErrorHandler;
import com.veltero.core.WifiAccessPoint;
import com.veltero.core.data.DataModelImpl;

public class WifiAccessPointDeleteDataModelImpl extends DataModelImpl<WifiAccessPointDeleteDataModelCallback> implements WifiAccessPointDeleteDataModel {

    private static String TAG = WifiAccessPointDeleteDataModelImpl.class.getSimpleName();

    @Override
    public void delete(final WifiAccessPoint wifiAccessPoint) {

        ParseQuery<WifiAccessPoint> query = ParseQuery.getQuery(WifiAccessPoint.class);
        query.whereEqualTo(WifiAccessPoint.OBJECT_ID_KEY, wifiAccessPoint.getObjectId());
        query.getFirstInBackground(new GetCallback<WifiAccessPoint>() {

            @Override
            public void done(WifiAccessPoint wifiAccessPointObj, ParseException e) {

                // A failed lookup and an empty result both end in the error callback. When no
                // object comes back and no exception is raised, callbacks get a null exception, so
                // listeners must accept a null second argument.
                if (e != null || wifiAccessPointObj == null) {
                    if (e != null) ParseErrorHandler.handleParseError(e);
                    for (WifiAccessPointDeleteDataModelCallback callback : mCallbacks) {
                        callback.onWifiAccessPointDeleteError(wifiAccessPoint, e);
                    }
                } else {
                    // Only the deleted flag changes; every other stored field is saved back as it
                    // was fetched.
                    wifiAccessPointObj.setIsDeleted(true);
                    wifiAccessPointObj.saveInBackground(new SaveCallback() {

                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                for (WifiAccessPointDeleteDataModelCallback callback : mCallbacks) {
                                    callback.onWifiAccessPointDeleteError(wifiAccessPoint, e);
                                }
                            } else {
                                if (e != null) ParseErrorHandler.handleParseError(e);
                                for (WifiAccessPointDeleteDataModelCallback callback : mCallbacks) {
                                    callback.onWifiAccessPointDeleteSuccess(wifiAccessPoint);
                                }
                            }
                        }
                    });
                }
            }

        });
    }

}
