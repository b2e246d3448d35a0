/*
 * Builds the settings screen: it titles the hosting activity's toolbar, inflates the settings
 * layout, and shows the app's version name. It also wires three notification switches to the
 * matching preferences kept by the NotificationManagerUtil singleton. Each switch helper first
 * sets the switch from the stored value and only then attaches its listener. Later user toggles
 * send an Analytics event and then call the matching enable or disable method.
 */
package com.veltero.access.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.veltero.access.NotificationManagerUtil;
import com.veltero.access.R;
import com.veltero.core.Analytics;

public class SettingsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The hosting activity's layout must contain a view with id toolbar, because the result of
        // the lookup is used directly, with no null check.
        final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_settings);
        View view = inflater.inflate(R.layout.settings_fragment, null);
        // The same Context is captured by each switch's listener, so later toggles write through
        // the Context that was current when the view was created.
        setKarmaNotificationSwitch(view, getContext());
        setNewHotspotNotificationSwitch(view, getContext());
        setNearbyHotspotNotificationSwitch(view, getContext());
        TextView appVersionTextView = (TextView) view.findViewById(R.id.settings_user_app_version_content);
        try {
            // Flags 0 ask only for basic package data. If versionName is, for example, "2.1", it
            // replaces the placeholder in the settings_user_version_string format resource.
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = pInfo.versionName;
            appVersionTextView.setText(String.format(
                    getResources().getString(
                            R.string.settings_user_version_string),
                            version));
        } catch (PackageManager.NameNotFoundException e) {
            // Unable to set version. Do nothing
        }
        return view;
    }

    /**
     * Syncs the karma switch with the stored setting, then lets the user change it.
     */
    private void setKarmaNotificationSwitch(View v, final Context context) {
        Switch karmaNotificationSwitch = (Switch) v.findViewById(R.id.content_settings_enable_karma_notification_switch);
        // The state is applied before any listener is attached, so restoring it fires no analytics
        // event and makes no enable or disable call.
        if (NotificationManagerUtil.getInstance().isKarmaNotificationEnabled(context)) {
            karmaNotificationSwitch.setChecked(true);
        } else {
            karmaNotificationSwitch.setChecked(false);
        }
        // Runs only on changes after setup. Switching on logs "Karma Notification Enabled" and
        // then calls enableKarmaNotification; switching off logs the Disabled event and calls
        // disableKarmaNotification.
        karmaNotificationSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Analytics.getInstance().trackEvent("Karma Notification Enabled", null);
                    NotificationManagerUtil.getInstance().enableKarmaNotification(context);
                } else {
                    Analytics.getInstance().trackEvent("Karma Notification Disabled", null);
                    NotificationManagerUtil.getInstance().disableKarmaNotification(context);
                }
            }
        });
    }

    /**
     * Same set-state-then-listen pattern as the karma switch, bound to the new-hotspot preference.
     */
    private void setNewHotspotNotificationSwitch(View v, final Context context) {
        Switch newHotspotNotificationSwitch = (Switch) v.findViewById(R.id.content_settings_enable_new_hotspot_notification_switch);
        if (NotificationManagerUtil.getInstance().isNewHotspotNotificationEnabled(context)) {
            newHotspotNotificationSwitch.setChecked(true);
        } else {
            newHotspotNotificationSwitch.setChecked(false);
        }
        newHotspotNotificationSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The analytics event is sent before the preference call, so it is logged even if
                // the enable or disable call then throws.
                if (isChecked) {
                    Analytics.getInstance().trackEvent("New Hotspot Notification Enabled", null);
                    NotificationManagerUtil.getInstance().enableNewHotspotNotification(context);
                } else {
                    Analytics.getInstance().trackEvent("New Hotspot Notification Disabled", null);
                    NotificationManagerUtil.getInstance().disableNewHotspotNotification(context);
                }
            }
        });
    }

    /**
     * Same pattern again for the nearby-hotspot preference: read the stored value, set the switch,
     * then attach the listener.
     */
    private void setNearbyHotspotNotificationSwitch(View v, final Context context) {
        Switch nearByHotspotNotificationSwitch = (Switch) v.findViewById(R.id.content_settings_enable_nearby_hotspot_notification_switch);
        if (NotificationManagerUtil.getInstance().isNearbyHotspotNotificationEnabled(context)) {
            nearByHotspotNotificationSwitch.setChecked(true);
        } else {
            nearByHotspotNotificationSwitch.setChecked(false);
        }
        nearByHotspotNotificationSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked is the switch's new state: true logs the Enabled event and enables the
                // preference, false logs the Disabled event and disables it.
                if (isChecked) {
                    Analytics.getInstance().trackEvent("Nearby Hotspot Notification Enabled", null);
                    NotificationManagerUtil.getInstance().enableNearbyHotspotNotification(context);
                } else {
                    Analytics.getInstance().trackEvent("Nearby Hotspot Notification Disabled", null);
                    NotificationManagerUtil.getInstance().disableNearbyHotspotNotification(context);
                }
            }
        });
    }

}
