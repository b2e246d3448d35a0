/*
 * Builds the rows of a checkable filter list, where each row shows a business-type name and, when
 * known, how many businesses have that type. The constructor sorts the supplied option list in
 * place, appends the localized "Others" entry when the counts map holds that key, and creates one
 * click listener that every row shares. A click toggles the row and passes its title text to the
 * callback's updateFilter. Each time a row is bound, getView asks the callback to check or uncheck
 * that position, based on the caller-owned selected set.
 */
package com.veltero.access.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.veltero.access.R;
import com.veltero.access.ui.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class FilterListViewAdapter extends BaseAdapter{

    // Store the context
    private Context mContext = null;
    // Store the filter options
    private ArrayList<String> mFiltersOptions = null;
    // Store the inflater
    private LayoutInflater mInflater = null;
    // Store the selected filters
    private HashSet<String> mFilterSet = null;
    /**
     * Counts are keyed by option name; an option with no entry gets an empty subtitle.
     */
    private HashMap<String, Integer> mCountOfBusinessTypes = null;

    private View.OnClickListener mRowClickListener = null;
    private FilterWifiInterface mFilterSelector;

    // Define an interface
    public interface FilterWifiInterface {
        public void checkFilter(int position);
        public void unCheckFilter(int position);
        public void updateFilter(CheckableLinearLayout checkableLinearLayout, String businesstype);
    }

    /**
     * Constructor
     * @param context
     * @param filters list
     * @param newFilterSet
     */
    public FilterListViewAdapter(Context context,
                                 final ArrayList<String> filters,
                                 HashSet<String> newFilterSet,
                                 HashMap<String, Integer> countOfBusinessTypes,
                                 FilterWifiInterface filterSelector){
        mContext = context;
        mFiltersOptions = filters;
        mCountOfBusinessTypes = countOfBusinessTypes;
        mFilterSelector = filterSelector;

        // Sorting happens before "Others" is added, so it stays last: ["Cafe","Bar"] becomes
        // ["Bar","Cafe","Others"]. String.compareTo is case-sensitive, so uppercase names sort
        // before lowercase ones.
        Collections.sort(mFiltersOptions, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });

        String others = context.getString(R.string.Others);
        if (countOfBusinessTypes.containsKey(others)) {
            mFiltersOptions.add(others);
        }

        mFilterSet = newFilterSet;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mRowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row is inflated from wifi_list_filter_item as a CheckableLinearLayout, so
                // this cast matches the view the listener is attached to.
                CheckableLinearLayout listRow = (CheckableLinearLayout) v;
                listRow.toggle();
                CheckedTextView titleTextView = (CheckedTextView) listRow.findViewById(R.id.wifi_list_filter_item_title);
                // The filter is identified by its displayed name, not its position.
                String businessType = titleTextView.getText().toString();
                mFilterSelector.updateFilter(listRow, businessType);
            }
        };
    }

    @Override
    public int getCount() {
        return mFiltersOptions.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the option string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        CheckableLinearLayout rowView = (CheckableLinearLayout) convertView;

        // Inflate the list_row layout from xml to listRow
        if(rowView == null){
            rowView = (CheckableLinearLayout) mInflater.inflate(
                    R.layout.wifi_list_filter_item, null);
        }

        // Get the textView with the title text and show the name of the Filter
        CheckedTextView titleTextView = (CheckedTextView)rowView.findViewById(R.id.wifi_list_filter_item_title);
        titleTextView.setText(mFiltersOptions.get(position));

        // If an item is in the filter set, check it, otherwise uncheck it
        if(mFilterSet.contains(mFiltersOptions.get(position)) == true){
            // Check state is pushed on every bind, so a recycled row never keeps the state of the
            // position it showed before.
            mFilterSelector.checkFilter(position);
        } else{
            mFilterSelector.unCheckFilter(position);
        }

        // Set the text subtitleTextView
        TextView subTitleTextView = (TextView)rowView.findViewById(R.id.wifi_list_filter_item_subtitle);
        if (mFiltersOptions != null && mFiltersOptions.get(position) != null) {
            if (mCountOfBusinessTypes != null && mCountOfBusinessTypes.get(mFiltersOptions.get(position)) != null) {
                int countOfBusiness = mCountOfBusinessTypes.get(mFiltersOptions.get(position));
                // Only exactly 1 uses the singular string; 0 and larger counts use the plural.
                if (countOfBusiness == 1) {
                    subTitleTextView.setText(String.format(mContext.getString(R.string.filter_list_view_sub_info_singular), countOfBusiness));
                } else {
                    subTitleTextView.setText(String.format(mContext.getString(R.string.filter_list_view_sub_info_plural), countOfBusiness));
                }
            } else {
                // Clearing is needed because a recycled row would otherwise keep the previous
                // option's count.
                subTitleTextView.setText("");
            }
        }

        // Set the onClick to each row
        rowView.setOnClickListener(mRowClickListener);

        return rowView;
    }

    public HashSet<String> getNewFilter(){
        // Returns the same set passed to the constructor, which clicks and clearAllFilters act on.
        return mFilterSet;
    }

    public void clearAllFilters() {
        mFilterSet.clear();
        // The refresh rebinds the visible rows, so getView calls unCheckFilter for each of them.
        notifyDataSetChanged();
    }
}
