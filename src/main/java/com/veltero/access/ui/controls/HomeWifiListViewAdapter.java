package com.veltero.access.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltero.access.GooglePlacesUtil;
import com.veltero.access.R;
import com.veltero.access.WifiAutoConnectUtils;
import com.veltero.access.datamodel.scan.WifiScanDataModel;
import com.veltero.access.datamodel.scan.WifiScanDataModelImpl;
import com.veltero.access.datamodel.scan.WifiScanResultErrorCode;
import com.veltero.access.ui.FlowLayout;
import com.veltero.access.ui.WifiListItemActionButtonClickListener;
import com.veltero.core.WifiAccessPoint;
import com.veltero.core.util.Utils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.ocpsoft.pretty.time.PrettyTime;

/**
 * Binds WifiAccessPoint rows to WifiListItemViewHolder. Each clickable view carries two tags, the
 * access point and a ClickAction, and shares mActionButtonClickListener, which reads them to
 * decide what to do.
 */
public class HomeWifiListViewAdapter extends WifiListViewAdapter {

    private static final int FLOW_LAYOUT_HORIZONTAL_VERTICAL_SPACING = 4;

    public HomeWifiListViewAdapter(Context context, List<WifiAccessPoint> myDataset, WifiListItemActionButtonClickListener actionButtonClickListener) {
        super(context, myDataset, actionButtonClickListener);
    }

    /**
     * Returns the index of the first entry whose object id matches, ignoring case. Returns -1 if
     * the argument is null or nothing matches. Null entries are skipped but still counted, so the
     * index matches the list. Non-null entries must have a non-null object id.
     */
    public int getPosition(WifiAccessPoint wifiAccessPoint) {
        int index = -1;

        if (wifiAccessPoint != null) {
            int currIndex = 0;
            for (WifiAccessPoint wifi : mWifiAccessPoints) {
                if (wifi != null) {
                    if (wifi.getObjectId().equalsIgnoreCase(wifiAccessPoint.getObjectId())) {
                        index = currIndex;
                        break;
                    }
                }
                currIndex++;
            }
        }

        return index;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public WifiListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.wifi_item_layout, parent, false);
        return new WifiListItemViewHolder(v, mActionButtonClickListener);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(WifiListItemViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        WifiAccessPoint wifiAccessPoint = mWifiAccessPoints.get(position);

        // Set the tag for Wifi access point
        holder.mView.setTag(getWifiAccessPointTag(), wifiAccessPoint);
        // Tapping anywhere on the row triggers the detail action.
        holder.mView.setTag(getActionTag(), ClickAction.DETAIL);
        holder.mView.setOnClickListener(mActionButtonClickListener);

        setConnectedIndicator(holder, wifiAccessPoint);

        // Set the title
        setTitle(holder.mTitleTextView, wifiAccessPoint);

        // Set the subtitle, if required. If rating count, connection count > 0, then show
        // information
        setSubtitle(holder.mSubTitleTextView, wifiAccessPoint);

        // Set usage limit text
        setUsageLimit(holder.mUsageTextView, wifiAccessPoint);

        // Set the map button, if required
        setButtonAsRouteButton(holder.mRouteActionButton, wifiAccessPoint);

        // Set the offers button, if required
        setButtonAsOffersButton(holder.mOffersActionButton, wifiAccessPoint);

        // Set the action button, with the correct text and the click listener, based on the state
        // for the wifi, whether it is in scan list, is already blocked/connected/required password etc.
        setActionButton(holder.mContextualActionButton, wifiAccessPoint);

        // Set the google places types
        setBusinessType(holder.mBusinessTypeLayout, wifiAccessPoint);

        // Set the rating, if avg rating is there
        setRatings(holder.mRatingsLayout, holder.mAvgWifiRatingTextView, wifiAccessPoint);

        // Set the metadata, if present
        setMetadata(holder.mMetadataTextView, wifiAccessPoint);
    }

    /**
     * The average is the rating total divided by the count, e.g. a total of 14.0 over 4 ratings
     * shows 3.5. A count of zero hides the layout instead of dividing.
     */
    private void setRatings(LinearLayout ratingsLayout, TextView avgWifiRatingTextView, WifiAccessPoint wifiAccessPoint) {
        long totalRatingCount = wifiAccessPoint.getTotalRatingCount();
        if (totalRatingCount > 0) {
            double totalWifiRating = wifiAccessPoint.getTotalWifiRating();
            double avgWifiRating = totalWifiRating/totalRatingCount;
            avgWifiRatingTextView.setText(String.format(mContext.getResources().getString(R.string.wifi_item_layout_wifi_rating_format), avgWifiRating));
            ratingsLayout.setVisibility(View.VISIBLE);
        } else {
            ratingsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only shared access points get a message, and when both blocked and expired apply, blocked
     * wins. An empty text hides the view.
     */
    private void setMetadata(TextView metadataTextView, WifiAccessPoint wifiAccessPoint) {
        boolean isShared = isWifiAccessPointShared(wifiAccessPoint);

        String textToDisplay = "";

        if (isShared) {
            boolean isPasswordExpired = isPasswordExpiredForAccessPoint(wifiAccessPoint);
            boolean isUserBlocked = WifiAutoConnectUtils.isUserBlockedFromWifi(mContext, wifiAccessPoint.getSSID(), wifiAccessPoint.getBSSID());

            // Right now, if both blocked and password expired, then show blocked message
            if (isUserBlocked) {
                textToDisplay = mContext.getResources().getString(R.string.wifi_item_user_blocked_message);
            } else if (isPasswordExpired) {
                textToDisplay = mContext.getResources().getString(R.string.wifi_item_password_expired_message);
            }
        }

        if (textToDisplay.length() > 0) {
            metadataTextView.setText(textToDisplay);
            metadataTextView.setVisibility(View.VISIBLE);
        } else {
            metadataTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflated without a parent, so the layout params from the XML root are not kept. The caller
     * sets FlowLayout params before adding the view.
     */
    private View getViewForBusinessType(String title) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.wifi_business_type_layout, null);
        TextView titleTextView = (TextView)rowView.findViewById(R.id.wifi_business_type_layout_title);
        titleTextView.setText(title);
        return rowView;
    }


    /**
     * Shared access points show the owner name, so they must have a non-null owner. Others show
     * the SSID.
     */
    private void setTitle(TextView textView, WifiAccessPoint wifiAccessPoint) {
        boolean isShared = isWifiAccessPointShared(wifiAccessPoint);
        String title;
        if (isShared) {
            title = wifiAccessPoint.getOwner().getName();
        } else {
            title = wifiAccessPoint.getSSID();
        }
        textView.setText(title);
        textView.setVisibility(View.VISIBLE);
    }

    private void setUsageLimit(TextView textView, WifiAccessPoint wifiAccessPoint) {
        double usageLimit = wifiAccessPoint.getUsageLimitPerUserPerDayInMB();
        // A zero or negative limit hides the text. The value is in MB per user per day.
        if (usageLimit > 0) {
            textView.setText(String.format(mContext.getResources().getString(R.string.wifi_item_layout_usage_limit), wifiAccessPoint.getUsageLimitPerUserPerDayInMB()));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Ratings take precedence: with any ratings, the text shows ratings, connections and time
     * since last access, even if connections is zero. With only connections, ratings are left out.
     * With neither, the view is hidden.
     */
    private void setSubtitle(TextView subTitleTextView, WifiAccessPoint wifiAccessPoint) {
        long ratings = wifiAccessPoint.getTotalRatingCount();
        Date lastAccessedDate = wifiAccessPoint.getLastAccessed();
        long connections = wifiAccessPoint.getTotalConnectionsCount();

        if (ratings > 0) {
            // When there are one or more ratings, then show the rating and connection and last access date
            subTitleTextView.setText(String.format(mContext.getResources().getString(R.string.wifi_item_layout_total_rating_count_text1), Utils.formatLongToDisplayString(ratings), Utils.formatLongToDisplayString(connections), new PrettyTime().format(lastAccessedDate)));
            subTitleTextView.setVisibility(View.VISIBLE);
        } else if (connections > 0) {
            // When there no ratings, then show the connection and last access date
            subTitleTextView.setText(String.format(mContext.getResources().getString(R.string.wifi_item_layout_total_rating_count_text2), Utils.formatLongToDisplayString(connections), new PrettyTime().format(lastAccessedDate)));
            subTitleTextView.setVisibility(View.VISIBLE);
        } else {
            subTitleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The order of checks sets the priority: blocked, connected, connecting, scan unavailable,
     * location unavailable, then range. Only the enabled branches set a new action tag; the
     * disabled branches keep the button unclickable instead.
     */
    private void setActionButton(Button actionButton, WifiAccessPoint wifiAccessPoint) {
        boolean isConnected = isAccessPointConnected(wifiAccessPoint);
        actionButton.setOnClickListener(mActionButtonClickListener);
        actionButton.setTag(getWifiAccessPointTag(), wifiAccessPoint);
        actionButton.setVisibility(View.VISIBLE);
        boolean isBlocked = WifiAutoConnectUtils.isUserBlockedFromWifi(mContext, wifiAccessPoint.getSSID(), wifiAccessPoint.getBSSID());

        if (isBlocked) {
            actionButton.setText(mContext.getString(R.string.wifi_item_unblock_button_text));
            actionButton.setTag(getActionTag(), ClickAction.UNBLOCK_WIFI);
            enableContextualActionButton(actionButton);
        } else if (isConnected) {
            actionButton.setText(mContext.getString(R.string.wifi_item_disconnect_button_text));
            actionButton.setTag(getActionTag(), ClickAction.DISCONNECT_WIFI);
            enableContextualActionButton(actionButton);
        } else if (isAccessPointConnecting(wifiAccessPoint)) {
            // If the wifi is in connecting state, disable the connect button
            actionButton.setText(mContext.getString(R.string.wifi_item_enable_location_to_connecting_button_text));
            disableContextualActionButton(actionButton);
        } else if (getWifiScanDataModel().getErrorCode() == WifiScanResultErrorCode.SCAN_UNAVAILABLE) {
            // Check if scan is available currently, if scan is not available, disable the connect/disconnect button and show it to enable scan
            actionButton.setText(mContext.getString(R.string.wifi_item_enable_scan_to_connect_button_text));
            disableContextualActionButton(actionButton);
        } else if (getWifiScanDataModel().getErrorCode() == WifiScanResultErrorCode.LOCATION_PERMISSION_MISSING || getWifiScanDataModel().getErrorCode() == WifiScanResultErrorCode.LOCATION_DISABLED) {
            // Check if location permission is granted currently, if location permission is not granted, disable the connect/disconnect button and show it to enable location
            actionButton.setText(mContext.getString(R.string.wifi_item_enable_location_to_connect_button_text));
            disableContextualActionButton(actionButton);
        } else {
            if (isWifiInRange(wifiAccessPoint)) {
                // Check if wifi is in range, if in range, enable the connect/disconnect button and show the type accordingly
                actionButton.setText(mContext.getString(R.string.wifi_item_connect_button_text));
                actionButton.setTag(getActionTag(), ClickAction.CONNECT);
                // We need to fetch the wifi access point from scan result to be assigned to the button as that has the latest security details
                WifiAccessPoint scannedAccessPoint = getWifiAccessPointInScanList(wifiAccessPoint.getSSID(), wifiAccessPoint.getBSSID());
                // The security flags are copied onto the listed access point itself. This way the
                // CONNECT handler sees the scanned security, and the change stays in the dataset.
                overrideWifiAccessPointSecurityFromScan(wifiAccessPoint, scannedAccessPoint);
                actionButton.setTag(getWifiAccessPointTag(), wifiAccessPoint);
                enableContextualActionButton(actionButton);
            } else {
                // If not in range, display that it is not in range and disable the button
                actionButton.setText(mContext.getString(R.string.wifi_item_not_in_range_connect_button_text));
                disableContextualActionButton(actionButton);
            }
        }
    }

    private void setBusinessType(ViewGroup viewGroup, WifiAccessPoint wifiAccessPoint) {
        // Recycled holders still contain the previous row's chips, so they are cleared first. The
        // group stays hidden unless at least one type has a name.
        viewGroup.removeAllViews();

        // If there are no google place types, then hide the view group
        viewGroup.setVisibility(View.GONE);

        if (wifiAccessPoint.getOwner() != null && wifiAccessPoint.getOwner().getType() != null && wifiAccessPoint.getOwner().getType().size() > 0) {
            int totalChildCount = 0;

            for (int i = 0; i < wifiAccessPoint.getOwner().getType().size(); i++) {
                // Display only the place types that have a name
                int place = wifiAccessPoint.getOwner().getType().get(i);
                // An empty name means the type is not shown. getType must not return null, since
                // its length is read.
                String placeName = GooglePlacesUtil.getType(place);
                if (placeName.length() > 0) {
                    View v = getViewForBusinessType(placeName);
                    FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FLOW_LAYOUT_HORIZONTAL_VERTICAL_SPACING, FLOW_LAYOUT_HORIZONTAL_VERTICAL_SPACING);
                    v.setLayoutParams(layoutParams);
                    viewGroup.addView(v);
                    totalChildCount++;
                }
            }

            // Even if no valid place names are present, the viewGroup will be empty and hence there
            // is no point in displaying it, since it will occupy no space
            if (totalChildCount > 0) {
                viewGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setButtonAsRouteButton(Button button, WifiAccessPoint wifiAccessPoint) {
        // The layout may not include this button, so null is ignored.
        if (button != null) {
            button.setTag(getWifiAccessPointTag(), wifiAccessPoint);
            button.setTag(getActionTag(), ClickAction.ROUTE);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(mActionButtonClickListener);
        }
    }

    private void setButtonAsOffersButton(Button button, WifiAccessPoint wifiAccessPoint) {
        if (button != null) {
            button.setTag(getWifiAccessPointTag(), wifiAccessPoint);
            button.setTag(getActionTag(), ClickAction.SHOW_OFFERS);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(mActionButtonClickListener);
            // The offers button is always shown, but it is enabled only when the owner exists and
            // has at least one offer.
            if (wifiAccessPoint.getOwner() != null && wifiAccessPoint.getOwner().getNumberOfOffers() > 0) {
                button.setText(mContext.getString(R.string.wifi_item_offers_button_text_with_offers));
                button.setEnabled(true);
            } else {
                button.setText(mContext.getString(R.string.wifi_item_offers_button_text_without_offers));
                button.setEnabled(false);
            }
        }
    }

    /**
     * In range means the SSID and BSSID pair is present in the latest scan results.
     */
    private boolean isWifiInRange(WifiAccessPoint wifiAccessPoint) {
        // Check for existence of wifiAccessPoint in scan list
        if (getWifiAccessPointInScanList(wifiAccessPoint.getSSID(), wifiAccessPoint.getBSSID()) != null) {
            return true;
        }

        return false;
    }

    private void disableContextualActionButton(Button button) {
        button.setEnabled(false);
    }

    private void enableContextualActionButton(Button button) {
        button.setEnabled(true);
    }

    /**
     * Both SSID and BSSID must match, ignoring case, and a null on either side never matches.
     * Returns the first match, or null if the results are null or nothing matches.
     */
    private WifiAccessPoint getWifiAccessPointInScanList(String ssid, String bssid) {
        List<WifiAccessPoint> results = getWifiScanDataModel().getResults();
        if (results != null) {
            for (WifiAccessPoint wifiAccessPoint : results) {
                if (wifiAccessPoint != null) {
                    if (wifiAccessPoint.getSSID() != null && wifiAccessPoint.getBSSID() != null && ssid != null && bssid != null && wifiAccessPoint.getSSID().equalsIgnoreCase(ssid) && wifiAccessPoint.getBSSID().equalsIgnoreCase(bssid)) {
                        return wifiAccessPoint;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Read from the shared instance on every call, so each bind sees the current scan results and
     * error code.
     */
    private WifiScanDataModel getWifiScanDataModel() {
        return WifiScanDataModelImpl.getInstance();
    }

    /**
     * Copies only the open, WPA, WPA2 and WEP flags. Does nothing when either argument is null.
     */
    private void overrideWifiAccessPointSecurityFromScan(WifiAccessPoint wifiAccessPoint, WifiAccessPoint scannedAccessPoint) {
        if (wifiAccessPoint != null && scannedAccessPoint != null) {
            wifiAccessPoint.setIsOpen(scannedAccessPoint.isOpen());
            wifiAccessPoint.setIsWPA(scannedAccessPoint.isWPA());
            wifiAccessPoint.setIsWPA2(scannedAccessPoint.isWPA2());
            wifiAccessPoint.setIsWEP(scannedAccessPoint.isWEP());
        }
    }
}
