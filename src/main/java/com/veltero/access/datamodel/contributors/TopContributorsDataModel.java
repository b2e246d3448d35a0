/*
 * Contract for requesting top contributors within given map bounds; results arrive through
 * TopContributorsDataModelCallback.
 */
package com.veltero.access.datamodel.contributors;

import com.google.android.gms.maps.model.LatLngBounds;
import com.veltero.core.data.DataModel;

public interface TopContributorsDataModel extends DataModel<TopContributorsDataModelCallback> {
    public void get(LatLngBounds latLngBounds);
}
