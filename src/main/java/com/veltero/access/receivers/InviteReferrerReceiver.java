/*
 * Records install-referrer attribution on the current Parse installation. The raw "referrer" extra
 * is URL-decoded and parsed as a query string. Any userReferralCode and utm_campaign values found
 * there are put on the installation, which is then saved in the background.
 */
package com.veltero.access.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.parse.ParseInstallation;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class InviteReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String rawReferrer = intent.getStringExtra("referrer");
        // A broadcast without a referrer extra is ignored.
        if (rawReferrer != null) {
            trackReferrerAttributes(rawReferrer);
        }
    }

    private void trackReferrerAttributes(String rawReferrer) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        if (installation != null) {
            String referrer = null;
            try {
                // Decoding turns escapes such as %3D and %26 back into = and &, so the encoded
                // referrer becomes a key=value list; a bad escape throws and leaves referrer null.
                referrer = URLDecoder.decode(rawReferrer, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // A malformed escape in the referrer leaves nothing to track, don't do anything.
            }
            if (referrer != null && referrer.length() != 0) {
                // So that we can get query parameters sent as part of url
                Uri uri = Uri.parse("?" + referrer);
                extractAndSetValueForKey(uri, installation, "userReferralCode");
                extractAndSetValueForKey(uri, installation, "utm_campaign");
                // The save runs even when neither key was present.
                installation.saveInBackground();
            }
        }
    }

    private void extractAndSetValueForKey(Uri uri, ParseInstallation installation, String key) {
        if (uri != null && installation != null && key != null) {
            try {
                String value  = uri.getQueryParameter(key);
                // An absent key is skipped, so any value already stored on the installation under
                // that key is left as it was.
                if (value != null) {
                    installation.put(key, value);
                }
            } catch (UnsupportedOperationException e) {
                // Do nothing if referrer is not a uri
            }
        }
    }
}
