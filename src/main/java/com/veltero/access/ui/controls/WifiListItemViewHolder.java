/*
 * Caches the child views of one wifi list row so a RecyclerView adapter can bind data without
 * repeated view lookups. The constructor resolves every field from the row view once and attaches
 * the given click listener to the contextual action button when that button exists. All fields are
 * public so the adapter reads and writes them directly while binding.
 */
package com.veltero.access.ui.controls;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltero.access.R;
import com.veltero.access.ui.FlowLayout;

public class WifiListItemViewHolder extends RecyclerView.ViewHolder {

    public View mView;
    public TextView mTitleTextView;
    public TextView mSubTitleTextView;
    public FlowLayout mBusinessTypeLayout;
    public TextView mUsageTextView;
    public TextView mConnectedIndicatorView;
    public ImageView mIconImageView;
    public LinearLayout mRatingsLayout;
    public TextView mMetadataTextView;
    public TextView mAvgWifiRatingTextView;
    public ViewGroup mActionGroupLayout;
    public Button mContextualActionButton;
    public Button mRouteActionButton;
    public Button mOffersActionButton;

    /**
     * Any field whose id is absent from the inflated row layout is left null, so binding code must
     * tolerate nulls for optional parts of the row.
     */
    public WifiListItemViewHolder(View v, View.OnClickListener actionButtonClickListener) {
        super(v);

        mView = v;
        mTitleTextView = (TextView) v.findViewById(R.id.wifi_item_layout_title);
        mSubTitleTextView = (TextView) v.findViewById(R.id.wifi_item_layout_subtitle);
        mBusinessTypeLayout = (FlowLayout) v.findViewById(R.id.wifi_item_layout_business_type);
        mUsageTextView = (TextView) v.findViewById(R.id.wifi_item_layout_usage_limit);
        mIconImageView = (ImageView) v.findViewById(R.id.wifi_item_layout_icon);
        mConnectedIndicatorView = (TextView) v.findViewById(R.id.main_wifi_list_connected_indicator);
        mRatingsLayout = (LinearLayout) v.findViewById(R.id.wifi_item_layout_ratings_linear_layout);
        mMetadataTextView = (TextView) v.findViewById(R.id.wifi_item_layout_metadata_text_view);
        mAvgWifiRatingTextView = (TextView) v.findViewById(R.id.wifi_item_layout_average_wifi_rating);
        mActionGroupLayout = (ViewGroup) v.findViewById(R.id.wifi_item_layout_action_layout);
        mContextualActionButton = (Button) v.findViewById(R.id.wifi_item_layout_contextual_action_button);

        // The null check lets row layouts without a contextual button share this holder. The
        // shared listener dispatches on tags stored on the button, so binding must set those tags
        // before a click can do anything.
        if (mContextualActionButton != null) {
            mContextualActionButton.setOnClickListener(actionButtonClickListener);
        }

        // The offers and route buttons are only looked up here, with no click listener attached by
        // this constructor.
        mOffersActionButton = (Button) v.findViewById(R.id.wifi_item_layout_offers_action_button);
        mRouteActionButton = (Button) v.findViewById(R.id.wifi_item_layout_route_action_button);
    }
}
