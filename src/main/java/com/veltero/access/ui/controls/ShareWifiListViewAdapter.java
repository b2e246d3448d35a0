/*
 * Builds and binds the rows of a Wi-Fi sharing list, using the context, data list, click listener
 * and status checks that the parent adapter holds. Each bind reads one access point and fills its
 * icon, title, subtitle and action button. The subtitle and the button both use the same test,
 * shared with an unexpired password, so a row that says it is already shared also hides its share
 * button. Otherwise the button carries the access point and a share action as tags for the common
 * click listener to read.
 */
package com.veltero.access.ui.controls;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltero.access.R;
import com.veltero.access.ui.WifiListItemActionButtonClickListener;
import com.veltero.core.WifiAccessPoint;

import java.util.List;

public class ShareWifiListViewAdapter extends WifiListViewAdapter {

    public ShareWifiListViewAdapter(AppCompatActivity context, List<WifiAccessPoint> myDataset, WifiListItemActionButtonClickListener clickListener) {
        super(context, myDataset, clickListener);
    }

    @Override
    public WifiListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false with the parent takes layout parameters from the list without attaching
        // the view, leaving attachment to the list itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.wifi_item_share_layout, parent, false);
        return new WifiListItemViewHolder(v, mActionButtonClickListener);
    }

    @Override
    public void onBindViewHolder(WifiListItemViewHolder holder, int position) {
        // The position must fall within the data list.
        WifiAccessPoint wifiAccessPoint = mWifiAccessPoints.get(position);

        setConnectedIndicator(holder, wifiAccessPoint);
        setIcon(holder.mIconImageView, wifiAccessPoint);
        setTitle(holder.mTitleTextView, wifiAccessPoint);
        setSubtitle(holder.mSubTitleTextView, wifiAccessPoint);
        setActionButton(holder.mContextualActionButton, wifiAccessPoint);
    }

    private void setTitle(TextView textView, WifiAccessPoint wifiAccessPoint) {
        String title = wifiAccessPoint.getSSID();
        textView.setText(title);
        // Visibility is set on every bind, so a row view that is reused never keeps an earlier
        // state.
        textView.setVisibility(View.VISIBLE);
    }

    private void setSubtitle(TextView textView, WifiAccessPoint wifiAccessPoint) {
        boolean isShared = isWifiAccessPointShared(wifiAccessPoint);
        boolean isConnected = isAccessPointConnected(wifiAccessPoint);
        boolean hasPasswordExpiredForAccessPoint = isPasswordExpiredForAccessPoint(wifiAccessPoint);
        String subtitle = "";

        // Branches are tried in order: a shared point with a valid password says already shared
        // even when connected, while an expired one falls through to the connection status or the
        // security type; if no case matches, the subtitle stays empty.
        if (isShared && !hasPasswordExpiredForAccessPoint) {
            subtitle = mContext.getResources().getString(R.string.wifi_item_already_shared_message);
        }
        else if (isConnected) {
            subtitle = mWifiConnectStatus.getMessage();
        }
        else if (wifiAccessPoint.isOpen()) {
            subtitle = mContext.getResources().getString(R.string.wifi_item_open_network);
        }
        else if (wifiAccessPoint.isWPA2()) {
            subtitle = mContext.getResources().getString(R.string.wifi_item_secured_with_wpa2_network);
        }
        else if (wifiAccessPoint.isWPA()) {
            subtitle = mContext.getResources().getString(R.string.wifi_item_secured_with_wpa_network);
        }
        else if (wifiAccessPoint.isWEP()) {
            subtitle = mContext.getResources().getString(R.string.wifi_item_secured_with_wep_network);
        }
        textView.setText(subtitle);
        textView.setVisibility(View.VISIBLE);
    }

    private void setIcon(ImageView imageView, WifiAccessPoint wifiAccessPoint) {
        // An alpha of 100 out of 255 dims the icon to about 40 percent.
        imageView.setImageAlpha(100);
        if (wifiAccessPoint.isOpen()) {
            imageView.setImageResource(R.drawable.ic_network_wifi_black_18dp);
        }
        else {
            imageView.setImageResource(R.drawable.ic_wifi_lock_black_18dp);
        }
    }

    private void setActionButton(Button actionButton, WifiAccessPoint wifiAccessPoint) {
        boolean isShared = isWifiAccessPointShared(wifiAccessPoint);
        boolean hasPasswordExpiredForAccessPoint = isPasswordExpiredForAccessPoint(wifiAccessPoint);

        if (isShared && !hasPasswordExpiredForAccessPoint) {
            // Clearing the listener stops a hidden button from acting on a stale access point.
            actionButton.setOnClickListener(null);
            actionButton.setVisibility(View.GONE);
        }
        else {
            // The tags store the access point and the share action under the parent's keys, so one
            // listener can serve every row.
            actionButton.setTag(getWifiAccessPointTag(), wifiAccessPoint);
            actionButton.setTag(getActionTag(), ClickAction.SHARE_WIFI);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(mActionButtonClickListener);
        }
    }
}
