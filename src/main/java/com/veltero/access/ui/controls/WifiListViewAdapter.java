/*
 * Provides the shared base for RecyclerView adapters that list wifi access points using
 * WifiListItemViewHolder, while subclasses create and bind the rows. It stores the current
 * connection's SSID, BSSID and status so each row can tell whether its access point is connected
 * or still connecting, and shows the connected indicator from that. A single click listener serves
 * all action buttons by reading two view tags, an action and an access point, and forwarding to
 * the matching method of the supplied callback. Callers push connection changes through
 * updateConnectStatus, which rebinds every row.
 */
package com.veltero.access.ui.controls;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veltero.access.R;
import com.veltero.access.WifiAutoConnectUtils;
import com.veltero.access.datamodel.connect.WifiConnectStatus;
import com.veltero.access.datamodel.connect.WifiConnectStatusType;
import com.veltero.access.ui.WifiListItemActionButtonClickListener;
import com.veltero.core.WifiAccessPoint;

import java.util.List;

public abstract class WifiListViewAdapter extends RecyclerView.Adapter<WifiListItemViewHolder> {

    protected Context mContext;
    protected List<WifiAccessPoint> mWifiAccessPoints;
    protected WifiListItemActionButtonClickListener mItemClickListener;
    protected View.OnClickListener mActionButtonClickListener;

    /**
     * These start empty and status starts null, so no access point counts as connected or
     * connecting until updateConnectStatus is called.
     */
    protected String mSSID = "";
    protected String mBSSID = "";
    protected WifiConnectStatus mWifiConnectStatus = null;
    protected Location mCurrentLocation = null;

    /**
     * The list is kept as given, not copied, so changes to it show up in getItemCount and binding
     * once the adapter is notified.
     */
    public WifiListViewAdapter(Context context, List<WifiAccessPoint> myDataset, WifiListItemActionButtonClickListener clickListener) {
        mContext = context;
        mWifiAccessPoints = myDataset;

        mItemClickListener = clickListener;
        mActionButtonClickListener = new ItemClickListener();
    }

    /**
     * Calling notifyDataSetChanged rebinds all rows, because the previously and newly connected
     * access points may be anywhere in the list.
     */
    public void updateConnectStatus(String ssid, String bssid, WifiConnectStatus wifiConnectStatus) {
        mSSID = ssid;
        mBSSID = bssid;
        mWifiConnectStatus = wifiConnectStatus;
        notifyDataSetChanged();
    }

    /**
     * This does not notify the adapter, so a new location is only seen by rows bound afterwards.
     */
    public void setCurrentLocation(Location location) {
        mCurrentLocation = location;
    }

    @Override
    public int getItemCount() {
        return mWifiAccessPoints.size();
    }

    protected boolean isAccessPointConnected(WifiAccessPoint wifiAccessPoint) {
        boolean isConnected = false;

        // A row matches only when both SSID and BSSID equal the stored values, ignoring case, e.g.
        // stored "AA:BB" matches an access point with BSSID "aa:bb" and the same SSID. A null
        // stored value or status means no match.
        if (mSSID != null && mBSSID != null && mWifiConnectStatus != null && wifiAccessPoint.getBSSID().equalsIgnoreCase(mBSSID) && wifiAccessPoint.getSSID().equalsIgnoreCase(mSSID)) {
            if (mWifiConnectStatus.getWifiConnectStatusType() == WifiConnectStatusType.CONNECTED.getValue()) {
                isConnected= true;
            } else {
                isConnected = false;
            }
        }
        return isConnected;
    }

    protected boolean isAccessPointConnecting(WifiAccessPoint wifiAccessPoint) {
        boolean isConnecting = false;

        if (mSSID != null && mBSSID != null && mWifiConnectStatus != null && wifiAccessPoint.getBSSID().equalsIgnoreCase(mBSSID) && wifiAccessPoint.getSSID().equalsIgnoreCase(mSSID)) {

            // Authenticating, connecting and obtaining an IP address are all treated as
            // connecting, so a row can be connecting without being connected yet.
            if (mWifiConnectStatus.getWifiConnectStatusType() == WifiConnectStatusType.AUTHENTICATING.getValue() ||
                    mWifiConnectStatus.getWifiConnectStatusType() == WifiConnectStatusType.CONNECTING.getValue() ||
                    mWifiConnectStatus.getWifiConnectStatusType() == WifiConnectStatusType.OBTAINING_IP_ADDRESS.getValue()) {
                isConnecting = true;
            } else {
                isConnecting = false;
            }
        }
        return isConnecting;
    }

    protected boolean isWifiAccessPointShared(WifiAccessPoint wifiAccessPoint) {
        // An access point counts as shared only when it is non-null and has an owner.
        return wifiAccessPoint != null && wifiAccessPoint.getOwner() != null;
    }

    protected boolean isPasswordExpiredForAccessPoint(WifiAccessPoint wifiAccessPoint) {
        return WifiAutoConnectUtils.isPasswordExpiredForWifi(mContext, wifiAccessPoint.getSSID(), wifiAccessPoint.getBSSID());
    }

    /**
     * Both branches set visibility explicitly, so a recycled row never keeps the indicator from
     * its previous access point.
     */
    protected void setConnectedIndicator(WifiListItemViewHolder holder, WifiAccessPoint wifiAccessPoint) {
        boolean isConnected = isAccessPointConnected(wifiAccessPoint);
        if (isConnected) {
            holder.mConnectedIndicatorView.setVisibility(View.VISIBLE);
        }
        else {
            holder.mConnectedIndicatorView.setVisibility(View.GONE);
        }
    }

    /**
     * Buttons using this listener must carry both an action tag and an access point tag. A missing
     * tag, or UNKNOWN, matches no branch and the click is ignored, as is any click when no
     * callback was supplied.
     */
    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                ClickAction clickAction = (ClickAction)view.getTag(getActionTag());
                if (clickAction == ClickAction.ROUTE) {
                    mItemClickListener.actionButtonLaunchRoute((WifiAccessPoint)view.getTag(getWifiAccessPointTag()));
                }
                else if (clickAction == ClickAction.SHARE_WIFI) {
                    mItemClickListener.actionButtonLaunchShareWifi((WifiAccessPoint)view.getTag(getWifiAccessPointTag()));
                }
                else if (clickAction == ClickAction.UNBLOCK_WIFI) {
                    mItemClickListener.actionButtonLaunchUnblock((WifiAccessPoint)view.getTag(getWifiAccessPointTag()));
                }
                else if (clickAction == ClickAction.DISCONNECT_WIFI) {
                    mItemClickListener.actionButtonLaunchDisconnect((WifiAccessPoint)view.getTag(getWifiAccessPointTag()));
                }
                else if (clickAction == ClickAction.DETAIL) {
                    mItemClickListener.actionButtonLaunchDetailPage((WifiAccessPoint)view.getTag(getWifiAccessPointTag()));
                }
                else if (clickAction == ClickAction.CONNECT) {
                    mItemClickListener.actionButtonLaunchConnect((WifiAccessPoint)view.getTag(getWifiAccessPointTag()));
                }
                else if (clickAction == ClickAction.SHOW_OFFERS) {
                    mItemClickListener.actionButtonLaunchOffers((WifiAccessPoint)view.getTag(getWifiAccessPointTag()));
                }
            }
        }
    }

    /**
     * These tag keys are overridable, so a subclass storing tags under other ids must override
     * both to keep dispatch working.
     */
    protected int getWifiAccessPointTag() {
        return R.id.WIFI_LIST_ITEM_OBJECT_TAG;
    }

    protected int getActionTag() {
        return R.id.WIFI_LIST_ITEM_ACTION_TAG;
    }

    /**
     * UNKNOWN has no branch in the click dispatch, so a button tagged with it does nothing when
     * clicked.
     */
    protected enum ClickAction {
        UNKNOWN,
        ROUTE,
        SHARE_WIFI,
        UNBLOCK_WIFI,
        DISCONNECT_WIFI,
        DETAIL,
        CONNECT,
        SHOW_OFFERS,
    }
}
