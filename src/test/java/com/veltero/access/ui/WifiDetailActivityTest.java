/*
 * Checks the hotspot detail screen against data written to the backend: business name, address,
 * type labels, averaged ratings, usage limit, call, website and offers actions, and the reviews
 * list with its disk cache. A second test shows that sections for missing business data are hidden
 * and that an empty review list says so. A third deletes the hotspot before the reviews load, to
 * reach the error state. The open helper syncs backend hotspots into local storage before
 * launching the screen, so each test must create its backend data before calling it.
 */
package com.veltero.access.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.veltero.access.Backend;
import com.veltero.access.Device;
import com.veltero.access.Hotspots;
import com.veltero.access.R;
import com.veltero.access.services.WifiAccessPointSyncService;
import com.veltero.access.storage.RatingsReviewsStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiDetailActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private WifiDetailActivity open(String ssid) throws Exception {
        // Syncing first puts the hotspot into local storage, where the detail screen is expected
        // to find it by SSID and BSSID.
        WakefulIntentService.sendWakefulWork(app, new Intent(app, WifiAccessPointSyncService.class));
        Device.runStartedServices();
        Intent intent = new Intent(app, WifiDetailActivity.class)
                .putExtra(WifiDetailActivity.EXTRA_WIFI_SSID, ssid)
                .putExtra(WifiDetailActivity.EXTRA_WIFI_BSSID, "bb:00:00:00:00:" + ssid.length());
        return Robolectric.buildActivity(WifiDetailActivity.class, intent).setup().get();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheBusinessItsRatingsAndItsReviews() throws Exception {
        String me = Hotspots.logInAt(52.52, 13.40);
        // Old reviews are removed so the list holds exactly the one created below.
        Backend.purge("Review");
        String reviewer = Hotspots.user("Alan");
        // This field supplies the reviewer name shown on the review row.
        Backend.update("_User", reviewer, "facebookName", "Alan Turing");
        String hotspot = Hotspots.hotspot("Cafe Uno", "uno", 52.521, 13.40, me, 15, 38, 1013);
        String owner = Backend.request("GET", "classes/WifiAccessPoint/" + hotspot, null).getJSONObject("owner").getString("objectId");
        Backend.update("WifiAccessPointOwner", owner, "address", "Main St 1", "phone", "+15550199",
                "url", "http://cafe-uno.example", "numOfOffers", 3);
        // Averages divide each total by the rating count: 7 / 2 gives Wi-Fi 3.5 and 9 / 2 gives
        // Business 4.5.
        Backend.update("WifiAccessPoint", hotspot, "totalRatingCount", 2, "totalWifiRating", 7, "totalBusinessRating", 9,
                "totalConnections", 5, "lastConnected", Backend.json("__type", "Date", "iso", "2016-05-01T10:00:00.000Z"),
                "usageLimitPerUserPerDayInMB", 100);
        Backend.create("Review", "ssid", "uno", "bssid", "bb:00:00:00:00:3", "wifiRating", 4, "businessRating", 5,
                "comment", "Fast and friendly", "user", Backend.pointer("_User", reviewer));

        WifiDetailActivity detail = open("uno");
        View screen = detail.getWindow().getDecorView();
        assertEquals("Cafe Uno", text(screen, R.id.content_wifi_detail_owner_name));
        assertEquals("Main St 1", text(screen, R.id.content_wifi_detail_address));
        ViewGroup types = (ViewGroup) detail.findViewById(R.id.content_wifi_detail_business_type);
        // The hotspot's type values must produce exactly these two labels, in this order.
        assertEquals(2, types.getChildCount());
        assertEquals("Cafe", ((TextView) types.getChildAt(0)).getText().toString());
        assertEquals("Food", ((TextView) types.getChildAt(1)).getText().toString());
        assertEquals("Wi-Fi 3.5", text(screen, R.id.content_wifi_detail_average_wifi_rating));
        assertEquals("Business 4.5", text(screen, R.id.content_wifi_detail_average_business_rating));
        assertEquals("Each user may use up to 100 MB a day.", text(screen, R.id.content_wifi_detail_layout_usage_limit));

        detail.findViewById(R.id.content_wifi_detail_call_button).performClick();
        // The call and website actions start a wrapper intent whose EXTRA_INTENT holds the real
        // one, so the data is read from that inner intent.
        Intent call = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("tel:+15550199", call.getDataString());
        detail.findViewById(R.id.content_wifi_detail_open_website_button).performClick();
        Intent website = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://cafe-uno.example", website.getDataString());
        detail.findViewById(R.id.content_wifi_detail_see_offers_button).performClick();
        // The offers link is started directly and points at the server's offers page for this
        // owner.
        assertEquals(Backend.SERVER + "/offers/" + owner + "?src=appStoreDetailPage", shadowOf(detail).getNextStartedActivity().getDataString());

        ListView reviews = (ListView) detail.findViewById(R.id.review_fragment_loaded_state_view);
        // Reviews load asynchronously, so the test waits for the adapter before inflating its
        // first row.
        Device.waitFor(() -> reviews.getAdapter().getCount() == 1);
        View review = reviews.getAdapter().getView(0, null, reviews);
        assertEquals("Alan Turing", text(review, R.id.user_review_list_item_user_name));
        assertEquals("Fast and friendly", text(review, R.id.user_review_list_item_comment_text_view));
        assertEquals(5f, ((RatingBar) review.findViewById(R.id.user_review_list_item_business_rating)).getRating(), 0);
        // Loading the reviews also caches the response on disk under the hotspot's id.
        assertNotNull(RatingsReviewsStorage.getInstance().readResponseFromDisk(app, hotspot));
    }

    @Test
    public void detailHidesWhatTheBusinessLacksAndSaysWhenThereAreNoReviews() throws Exception {
        String me = Hotspots.logInAt(52.52, 13.40);
        // A hotspot created without extra arguments has no address, phone, website, offers,
        // ratings, types or usage limit, so every listed view must be gone.
        Hotspots.hotspot("Quiet Spot", "quiet", 52.521, 13.40, me);

        WifiDetailActivity detail = open("quiet");
        for (int id : new int[]{R.id.content_wifi_detail_address_layout, R.id.content_wifi_detail_call_button,
                R.id.content_wifi_detail_open_website_button, R.id.content_wifi_detail_see_offers_button,
                R.id.content_wifi_detail_ratings_linear_layout, R.id.content_wifi_detail_total_reviews_text_view,
                R.id.content_wifi_detail_business_type, R.id.content_wifi_detail_layout_usage_limit}) {
            assertEquals(View.GONE, detail.findViewById(id).getVisibility());
        }
        TextView noReviews = (TextView) detail.findViewById(R.id.review_fragment_no_data_state_text_view);
        // An empty review result must say so in the no-data text.
        Device.waitFor(() -> "No reviews".contentEquals(noReviews.getText()));
    }

    @Test
    public void reviewsThatCannotBeFetchedShowTheError() throws Exception {
        String me = Hotspots.logInAt(52.52, 13.40);
        String hotspot = Hotspots.hotspot("Gone Cafe", "gone", 52.521, 13.40, me);
        // Opening syncs the hotspot into local storage first, so the local copy looked up below
        // with bb:00:00:00:00:4 (gone has four letters) still exists after the backend delete.
        WifiDetailActivity detail = open("gone");
        // before the reviews arrive, the hotspot is gone from the backend
        Backend.request("DELETE", "classes/WifiAccessPoint/" + hotspot, null);
        ((RatingsAndReviewsFragment) detail.getSupportFragmentManager().findFragmentById(R.id.content_wifi_detail_review_fragment))
                .renderUIForWifiAccessPoint(com.veltero.access.storage.LocalDBStorage.getInstance().getWifiAccessPoint("gone", "bb:00:00:00:00:4"));
        // The reviews request for the deleted hotspot fails, and the fragment shows its generic
        // error text.
        TextView error = (TextView) detail.findViewById(R.id.review_fragment_error_state_text_view);
        Device.waitFor(() -> "Something went wrong. Please try again later.".contentEquals(error.getText()));
    }
}
