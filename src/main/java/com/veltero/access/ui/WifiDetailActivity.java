/*
 * Shows the details of one Wi-Fi access point. onCreate reads the SSID and BSSID extras, looks the
 * point up in local storage and hands it to the embedded reviews fragment. It then fills in the
 * owner's logo, name, address, business types, call, website and offers buttons, rating averages,
 * visit summary and daily usage limit. Each optional section is set to GONE when its data is
 * missing, empty or zero. The owner is kept in mOwner so the button listeners can read it when
 * clicked, and both up navigation and back leave with the same slide transition.
 */
package com.veltero.access.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.veltero.access.GooglePlacesUtil;
import com.veltero.access.R;
import com.veltero.core.WifiAccessPoint;
import com.veltero.core.WifiAccessPointOwner;
import com.veltero.core.ui.ImageLoader;
import com.veltero.core.util.Utils;

import java.util.Date;

import org.ocpsoft.pretty.time.PrettyTime;

public class WifiDetailActivity extends BaseActivity {
// Class Constants
public static final String EXTRA_WIFI_SSID = "wifi_detail_ssid";
/**
 * Together with EXTRA_WIFI_SSID, this is the key of a string extra that onCreate uses to find the
 * access point in local storage.
 */
public static final String EXTRA_WIFI_BSSID = "wifi_detail_bssid";
/**
 * Used as both the width and the height of the ImageSize given to the logo loader, so the target
 * is square.
 */
private static final int WIFI_LOGO_SIZE = 80;
/**
 * The same value is passed as both arguments of FlowLayout.LayoutParams for every business-type
 * view.
 */
private static final int FLOW_LAYOUT_HORIZONTAL_VERTICAL_SPACING = 4;

/**
 * Assigned once in onCreate; the phone, website and offers listeners read the number, URL and
 * offers link from it only when they are clicked.
 */
private WifiAccessPointOwner mOwner;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wifi_detail);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null)
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    Intent intent = getIntent();
    String ssid = intent.getStringExtra(EXTRA_WIFI_SSID);
    String bssid = intent.getStringExtra(EXTRA_WIFI_BSSID);

    // The rest of onCreate dereferences the result and its owner without null checks, so storage
    // is expected to hold a point for this SSID and BSSID pair.
    WifiAccessPoint wifiAccessPoint = getLocalStorage().getWifiAccessPoint(ssid, bssid);

    // inject the review list
    RatingsAndReviewsFragment reviewsFragment =
            (RatingsAndReviewsFragment) getSupportFragmentManager().findFragmentById(R.id.content_wifi_detail_review_fragment);
    // The fragment receives the selected point before it is asked to render for it.
    reviewsFragment.setSelectedWifiAccessPoint(wifiAccessPoint);
    reviewsFragment.renderUIForWifiAccessPoint(wifiAccessPoint);


    mOwner = wifiAccessPoint.getOwner();

    // get all the elements
    TextView ownerNameTextView = (TextView)findViewById(R.id.content_wifi_detail_owner_name);
    TextView addressTextView = (TextView)findViewById(R.id.content_wifi_detail_address);
    ImageView businessIconImageView = (ImageView)findViewById(R.id.content_wifi_detail_business_icon);
    // The loader is only called when the owner has a logo; otherwise the image view is left as the
    // layout defines it.
    if (mOwner.getLogo() != null) {
        ImageLoader.getInstance().loadBusinessIcon(mOwner, businessIconImageView, new ImageSize(WIFI_LOGO_SIZE, WIFI_LOGO_SIZE));
    }
    ownerNameTextView.setText(mOwner.getName());

    // A null or empty address hides the whole address row, not just its text.
    if (mOwner.getAddress() != null && mOwner.getAddress().length() != 0) {
        addressTextView.setText(mOwner.getAddress());
    } else {
        LinearLayout addressLayout = (LinearLayout)findViewById(R.id.content_wifi_detail_address_layout);
        addressLayout.setVisibility(View.GONE);
    }

    // Setup Business types
    setBusinessType((FlowLayout)findViewById(R.id.content_wifi_detail_business_type), wifiAccessPoint);

    Button callPhoneNumberButton = (Button)findViewById(R.id.content_wifi_detail_call_button);
    // ACTION_DIAL with a tel: URI opens a dialer with the number filled in rather than placing the
    // call, and the chooser lets the user pick which app handles it.
    if (mOwner.getPhoneNumber() != null && mOwner.getPhoneNumber().length() != 0) {
        callPhoneNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + mOwner.getPhoneNumber()));
                startActivity(Intent.createChooser(intent, getString(R.string.wifi_detail_call_action_chooser_title)));
            }
        });
    } else {
        callPhoneNumberButton.setVisibility(View.GONE);
    }

    Button visitWebsiteButton = (Button)findViewById(R.id.content_wifi_detail_open_website_button);
    // The stored URL is parsed as it is, with no scheme added before it goes into the ACTION_VIEW
    // intent.
    if (mOwner.getUrl() != null && mOwner.getUrl().length() != 0) {
        visitWebsiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mOwner.getUrl()));
                startActivity(Intent.createChooser(intent, getString(R.string.wifi_detail_visit_website_action_chooser_title)));
            }
        });
    } else {
        visitWebsiteButton.setVisibility(View.GONE);
    }

    Button seeOffersButton = (Button)findViewById(R.id.content_wifi_detail_see_offers_button);
    if (mOwner.getNumberOfOffers() > 0) {
        // Captured so the listener can resolve the base URL string resource through the activity.
        final BaseActivity activity = this;
        seeOffersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The owner builds the offers link from the domain base URL and the fixed tag
                // "appStoreDetailPage"; unlike the call and website buttons, this intent is
                // started without a chooser.
                intent.setData(Uri.parse(mOwner.getOffersLink(activity.getString(R.string.domain_base_url),
                        "appStoreDetailPage")));
                startActivity(intent);
            }
        });
    } else {
        seeOffersButton.setVisibility(View.GONE);
    }

    // Setting up rating
    long totalRatingCount = wifiAccessPoint.getTotalRatingCount();
    Date wifiAccessPointLastAccessed  = wifiAccessPoint.getLastAccessed();
    long wifiAccessPointTotalConnectionCount = wifiAccessPoint.getTotalConnectionsCount();

    LinearLayout ratingsLayout = (LinearLayout)findViewById(R.id.content_wifi_detail_ratings_linear_layout);
    TextView totalReviewsTextView = (TextView)findViewById(R.id.content_wifi_detail_total_reviews_text_view);
    // The ratings block is filled only when at least one rating exists, which also keeps the
    // divisions below from dividing by zero.
    if (totalRatingCount > 0) {
        // review is there
        final double averageWifiRating, averageBusinessRating;
        double totalWifiRating = wifiAccessPoint.getTotalWifiRating();
        double totalBusinessRating = wifiAccessPoint.getTotalBusinessRating();

        TextView averageWifiRatingText = (TextView)findViewById(R.id.content_wifi_detail_average_wifi_rating);
        TextView averageBusinessRatingText = (TextView)findViewById(R.id.content_wifi_detail_average_business_rating);

        // A double divided by a long gives a double, so nothing is truncated; for example a wifi
        // total of 18.0 over 4 ratings gives 4.5.
        averageWifiRating =  totalWifiRating/totalRatingCount;
        averageBusinessRating =  totalBusinessRating/totalRatingCount;

        averageWifiRatingText.setText(String.format(getResources().getString(R.string.wifi_item_layout_wifi_rating_format), averageWifiRating));
        averageBusinessRatingText.setText(String.format(getResources().getString(R.string.wifi_item_layout_business_rating_format), averageBusinessRating));
    } else {
        ratingsLayout.setVisibility(View.GONE);
    }

    // set the text stating total number of reviews and connect last visited
    if (totalRatingCount > 0) {
        // Three cases pick the summary: with ratings, the first format gets the rating count, the
        // connection count and the last access time; with no ratings but some connections, the
        // second format gets the connection count and time; with neither, the summary and ratings
        // row are hidden. For example, 0 ratings and 12 connections uses the second format.
        // PrettyTime renders the last access date relative to now.
        totalReviewsTextView.setText(String.format(getResources().getString(R.string.wifi_item_layout_total_rating_count_text1),
                Utils.formatLongToDisplayString(totalRatingCount),
                Utils.formatLongToDisplayString(wifiAccessPointTotalConnectionCount),
                new PrettyTime().format(wifiAccessPointLastAccessed)));
    } else if (wifiAccessPointTotalConnectionCount > 0) {
        totalReviewsTextView.setText(String.format(getResources().getString(R.string.wifi_item_layout_total_rating_count_text2),
                Utils.formatLongToDisplayString(wifiAccessPointTotalConnectionCount),
                new PrettyTime().format(wifiAccessPointLastAccessed)));
        // Only this branch sets the text view to VISIBLE; the first branch leaves its visibility
        // unchanged.
        totalReviewsTextView.setVisibility(View.VISIBLE);
    } else {
        ratingsLayout.setVisibility(View.GONE);
        totalReviewsTextView.setVisibility(View.GONE);
    }

    // Show information usage for the day
    double usageLimit = wifiAccessPoint.getUsageLimitPerUserPerDayInMB();
    // A zero or negative limit leaves the usage view untouched.
    if (usageLimit > 0d) {
        TextView tv = (TextView)findViewById(R.id.content_wifi_detail_layout_usage_limit);
        tv.setText(String.format(getResources().getString(R.string.wifi_detail_usage_limit), usageLimit));
        tv.setVisibility(View.VISIBLE);
    }
}

/**
 * Clears and hides the group first, so calling it again never duplicates views. It then adds one
 * inflated label for each owner type code that GooglePlacesUtil maps to a non-empty name. For
 * example, codes [a, b] where b maps to null give a single label.
 */
private void setBusinessType(ViewGroup viewGroup, WifiAccessPoint wifiAccessPoint) {
    viewGroup.removeAllViews();
    viewGroup.setVisibility(View.GONE);
    if (wifiAccessPoint.getOwner() != null &&
            wifiAccessPoint.getOwner().getType() != null &&
            wifiAccessPoint.getOwner().getType().size() > 0) {

        // Construct view
        int totalChildCount = 0;
        for (int i = 0; i < wifiAccessPoint.getOwner().getType().size(); i++) {
            int type = wifiAccessPoint.getOwner().getType().get(i);
            String typeString = GooglePlacesUtil.getType(type);
            if (typeString != null && typeString.length() > 0) {
                // Add this item to the flow layout
                View v = getViewForBusinessType(typeString);
                // Each child gets its own LayoutParams object with the shared spacing.
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FLOW_LAYOUT_HORIZONTAL_VERTICAL_SPACING, FLOW_LAYOUT_HORIZONTAL_VERTICAL_SPACING);
                v.setLayoutParams(params);
                viewGroup.addView(v);
                totalChildCount++;
            }
        }

        // When every code maps to null or an empty name, the group stays hidden even though the
        // owner has types.
        if (totalChildCount > 0) {
            viewGroup.setVisibility(View.VISIBLE);
        }
    }
}

private View getViewForBusinessType(String businessType) {
    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating with a null parent does not apply the root's layout attributes from XML; the
    // caller sets FlowLayout params on the view instead.
    View view = layoutInflater.inflate(R.layout.wifi_detail_business_type_layout, null);
    TextView textView = (TextView)view.findViewById(R.id.wifi_detail_business_type_layout_title);
    textView.setText(businessType);
    return view;
}


@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    if (item.getItemId() == android.R.id.home) {
        finish();
        // The transition is set right after finish so that it applies to this exit.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        return true;
    } else {
        return super.onOptionsItemSelected(item);
    }
}

@Override
public void onBackPressed(){
    super.onBackPressed();
    // Back uses the same slide as the up arrow, so both ways out look the same.
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
}

}
