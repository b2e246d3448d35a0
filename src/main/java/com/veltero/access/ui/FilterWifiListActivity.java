/*
 * Shows a checkable list of business types for filtering wifi access points and returns the chosen
 * set to the caller. The list, the set checked at the start and the per-type counts all come from
 * the launching intent. The activity passes itself to FilterListViewAdapter as its
 * FilterWifiInterface; through checkFilter, unCheckFilter and updateFilter the list's checked rows
 * and the shared filter set are kept in step. Apply returns the adapter's new filter set as the
 * result and finishes. When the intent flags that no wifi was found, a message replaces the list
 * and the buttons are hidden.
 */
package com.veltero.access.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltero.access.R;
import com.veltero.access.ui.controls.FilterListViewAdapter;
import com.veltero.access.ui.controls.WifiAccessPointMapListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class FilterWifiListActivity extends BaseActivity implements
        FilterListViewAdapter.FilterWifiInterface {

    public static final String OWNER_TYPES = "ownerTypes";
    public static final String PREVIOUS_FILTER_SET = "mPreviousFilterSet";
    public static final String COUNT_OF_BUSINESS_TYPES = "countOfBusinessTypes";
    public static final String NO_WIFI_FOUND = "noWifiFound";
    /**
     * Static, so it is shared across instances; each onCreate replaces it with the set from the
     * intent, and updateFilter edits that same object in place.
     */
    private static HashSet<String> mPreviousFilterSet = null;
    private ListView mFilterListView = null;
    private FilterListViewAdapter mFilterListViewAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_wifi_list);
        mNoDataTextView = (TextView) findViewById(R.id.no_data_state_text_view);
        mLoadedView = findViewById(R.id.loaded_state_view);
        Intent intent = getIntent();
        ArrayList<String> filterList = intent.getStringArrayListExtra(OWNER_TYPES);
        // The same set object is handed to the adapter below, so edits made in updateFilter and
        // anything the adapter reads from it refer to one set.
        mPreviousFilterSet = (HashSet<String>) intent.getSerializableExtra(PREVIOUS_FILTER_SET);
        HashMap<String, Integer> businessTypeCount =
                (HashMap<String, Integer>) intent.getSerializableExtra(COUNT_OF_BUSINESS_TYPES);
        boolean noWifiFound = intent.getExtras().getBoolean(NO_WIFI_FOUND);
        if (noWifiFound) {
            showNoDataState(getString(R.string.filter_no_filter_found_message));
        } else {
            // The loaded-state view is the list itself, so the layout's loaded_state_view must be
            // a ListView or this cast fails.
            mFilterListView = (ListView) mLoadedView;
            mFilterListViewAdapter = new FilterListViewAdapter(this, filterList, mPreviousFilterSet,
                    businessTypeCount, this);
            mFilterListView.setAdapter(mFilterListViewAdapter);
            showLoadedState();
        }
    }

    @Override
    protected void showNoDataState(String message) {
        super.showNoDataState(message);
        // The apply and reset buttons are hidden too, so with no list there is nothing to apply or
        // reset.
        findViewById(R.id.content_filter_wifi_list_filter_buttons_container)
                .setVisibility(View.GONE);
    }

    private HashSet<String> getFilters() {
        // Depends on the adapter built in onCreate's list branch; in the no-data state the buttons
        // that lead here are hidden.
        return mFilterListViewAdapter.getNewFilter();
    }

    public void onApplyButtonClicked(View view) {
        Intent intent = new Intent();
        intent.putExtra(WifiAccessPointMapListFragment.FILTERS, getFilters());
        setResult(RESULT_OK, intent);
        finish();
        // Set after finish so the screen closes with the downward modal animation, the same one
        // onBackPressed uses.
        overridePendingTransition(R.anim.modal_down_in, R.anim.modal_down_out);
    }

    public void onResetButtonClicked(View view) {
        mFilterListViewAdapter.clearAllFilters();
    }

    @Override
    public void checkFilter(int pos) {
        mFilterListView.setItemChecked(pos, true);
    }

    @Override
    public void unCheckFilter(int pos) {
        mFilterListView.setItemChecked(pos, false);
    }

    @Override
    public void updateFilter(CheckableLinearLayout listRow, String businessType) {
        // Adds the type only when the row is checked and removes it only when unchecked, so
        // repeated calls with an unchanged row leave the set as it is.
        if (listRow.isChecked() && !mPreviousFilterSet.contains(businessType))
            mPreviousFilterSet.add(businessType);
        else if (!listRow.isChecked() && mPreviousFilterSet.contains(businessType))
            mPreviousFilterSet.remove(businessType);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.modal_down_in, R.anim.modal_down_out);
    }
}
