/*
 * Receives the outcome of a top-contributors request: the list of entries, or the ParseException
 * that ended it.
 */
package com.veltero.access.datamodel.contributors;

import com.parse.ParseException;

import java.util.List;

public interface TopContributorsDataModelCallback {
    public void onGetTopContributorsSuccess (List<TopContributorResponseItem> topContributors);
    public void onGetTopContributorsError (ParseException exception);
}
