/*
 * Asks a Parse Cloud function for the top contributors inside a map region and reports the outcome
 * to every registered callback. get sends the region's four corner coordinates in a background
 * call. When the reply arrives, each returned row is wrapped as a TopContributorResponseItem and
 * the full list is broadcast, or the ParseException is broadcast instead.
 */
package com.veltero.access.datamodel.contributors;

import com.google.android.gms.maps.model.LatLngBounds;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.veltero.core.data.DataModelImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopContributorsDataModelImpl extends DataModelImpl<TopContributorsDataModelCallback> implements TopContributorsDataModel {

    @Override
    public void get(LatLngBounds latLngBounds) {
        // Null bounds returns at once, with no request and no callback fired.
        if (latLngBounds != null) {
            // The cloud function receives the northeast and southwest corners as four separate
            // latitude and longitude doubles.
            HashMap<String, Double> params = new HashMap<>();
            params.put("neLat", latLngBounds.northeast.latitude);
            params.put("neLng", latLngBounds.northeast.longitude);
            params.put("swLat", latLngBounds.southwest.latitude);
            params.put("swLng", latLngBounds.southwest.longitude);

            ParseCloud.callFunctionInBackground(
                    "user_top_contributors",
                    params,
                    new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
                        @Override
                        public void done(ArrayList<HashMap<String, Object>> response, ParseException e) {
                            // A non-null response counts as success even if e is also set; when
                            // both are null, no callback is notified.
                            if (response != null) {
                                List<TopContributorResponseItem> topContributors = new ArrayList<>();
                                for (int i = 0; i < response.size(); i++) {
                                    // Each row map, in server order, becomes one item.
                                    topContributors.add(new TopContributorResponseItem(response.get(i)));
                                }
                                for (TopContributorsDataModelCallback callback : mCallbacks) {
                                    callback.onGetTopContributorsSuccess(topContributors);
                                }
                            } else if (e != null) {
                                // The ParseException is passed unchanged to every callback.
                                for (TopContributorsDataModelCallback callback : mCallbacks) {
                                    callback.onGetTopContributorsError(e);
                                }
                            }
                        }
                    }
            );
        }
    }
}
