/*
 * Collects star ratings for the Wi-Fi and for the business, plus a free-text comment. It stores
 * them through ReviewStorage under the last active SSID and BSSID. onCreate reads the extras,
 * presets both rating bars to full, and fills the business prompt with the owner name.
 * sendFeedback stores the review and either shows an invite dialog, which finishes the screen when
 * dismissed, or finishes at once. inviteFriends hands off to UserUtil and finishes.
 */
package com.veltero.access.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.veltero.access.R;
import com.veltero.access.UserUtil;
import com.veltero.access.storage.ReviewStorage;
import com.veltero.core.Analytics;

public class FeedbackActivity extends BaseActivity
{
    /**
     * Both rating bars start at this value, so an untouched submission records 5 and 5 and
     * therefore offers the invite.
     */
    public static final float MAX_RATING_STARS = 5.0F;
    /**
     * Intent extra keys read in onCreate; callers must put the SSID, BSSID and owner name under
     * these exact strings.
     */
    public static final String LAST_ACTIVE_SSID = "mLastActiveWifiSSID";
    public static final String LAST_ACTIVE_BSSID = "lastActiveWifiBSID";
    public static final String OWNER_NAME = "mOwnerName";
    /**
     * The invite dialog appears when either rating reaches this value; for example, Wi-Fi 2.0 and
     * business 3.0 shows it, and 2.5 and 2.5 does not.
     */
    public static final int MINIMUM_STAR_RATING_TO_DISPLAY_INVITE = 3;
    private                       String mOwnerName           = "";
    private                       String mLastActiveWifiSSID  = "";
    private                       String mLastActiveWifiBSSID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //fetch extras
        Intent intent = getIntent();
        // With no intent the fields keep their empty defaults; a present intent lacking an extra
        // sets that field to null.
        if (intent != null)
        {
            mOwnerName = intent.getStringExtra(OWNER_NAME);
            mLastActiveWifiSSID = intent.getStringExtra(LAST_ACTIVE_SSID);
            mLastActiveWifiBSSID = intent.getStringExtra(LAST_ACTIVE_BSSID);
        }

        //initialize UI objects
        RatingBar wifiRating = (RatingBar) this.findViewById(R.id.content_feedback_wifi_ratingBar);
        RatingBar businessRating = (RatingBar) this.findViewById(R.id.content_feedback_business_ratingBar);
        wifiRating.setRating(MAX_RATING_STARS);
        businessRating.setRating(MAX_RATING_STARS);

        TextView businessTV = (TextView) this.findViewById(R.id.content_feedback_business_textView);

        businessTV.setText(String.format(getResources().getString(R.string.content_feedback_rate_business_msg), mOwnerName));

        //analytics event
        Analytics.getInstance().trackEvent("feedback screen visited", null);
    }

    public void sendFeedback(View view)
    {
        //analytics event
        Analytics.getInstance().trackEvent("feedback submitted", null);
        RatingBar wifiRatingBar = (RatingBar) this.findViewById(R.id.content_feedback_wifi_ratingBar);
        RatingBar businessRatingBar = (RatingBar) this.findViewById(R.id.content_feedback_business_ratingBar);
        EditText commentEditText = (EditText) this.findViewById(R.id.content_feedback_comment_box);

        // RatingBar returns a float, which is widened to double for storage.
        double wifiRating = wifiRatingBar.getRating();
        double businessRating = businessRatingBar.getRating();
        String comment = commentEditText.getText().toString();

        // The review is stored before the threshold check, so every submission is saved whether or
        // not the dialog appears.
        ReviewStorage.getInstance().storeReviewInstance(mLastActiveWifiSSID, mLastActiveWifiBSSID, wifiRating, businessRating, comment);

        if ((wifiRating >= MINIMUM_STAR_RATING_TO_DISPLAY_INVITE) ||
                (businessRating >= MINIMUM_STAR_RATING_TO_DISPLAY_INVITE))
        {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.invite_dialog_layout);
            // The listener runs however the dialog closes, so leaving the dialog always finishes
            // the screen.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    // FeedbackActivity.this is needed because the listener's own parameter is also
                    // named dialog and the outer activity must be referenced.
                    FeedbackActivity.this.finish();
                }
            });
            dialog.show();
        }
        else
        {
            finish();
        }
    }

    public void inviteFriends(View view)
    {
        //analytics event
        Analytics.getInstance().trackEvent("feedback invite friend clicked", null);

        // The screen finishes right after handing off to the invite flow.
        UserUtil.getInstance().inviteFriends(this);
        finish();
    }
}
