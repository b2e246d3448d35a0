/*
 * Shows a list of user reviews, one row per Review, by inflating or reusing a row view and filling
 * its name, relative date, comment, profile picture and two ratings from that review. The layout
 * resource passed to the base ArrayAdapter is unused because getView builds every row itself.
 */
package com.veltero.access.ui.controls;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.parse.ParseUser;
import com.veltero.access.R;
import com.veltero.access.UserUtil;
import com.veltero.core.Review;
import com.veltero.core.ui.ImageLoader;

import java.util.List;

import org.ocpsoft.pretty.time.PrettyTime;

public class UserReviewListAdapter extends ArrayAdapter<Review> {

    private LayoutInflater mInflater;

    public UserReviewListAdapter(Context context, List<Review> reviews) {
        // The resource id 0 is never read, since getView inflates its own row layout instead of
        // relying on ArrayAdapter's default view creation.
        super(context, 0, reviews);

        mInflater = LayoutInflater.from(context);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // A new PrettyTime per row formats the review date relative to the moment the row is
        // bound, e.g. "3 days ago".
        PrettyTime prettyDate = new PrettyTime();

        View view;
        // Recycled rows are reused as-is, so every field below must be reset on each call or stale
        // values from an earlier review would remain. Inflating with a null parent means the row
        // root's XML layout params are not applied.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.user_review_list_item_layout, null);
        } else {
            view = convertView;
        }

        Review review = getItem(position);

        TextView userNameTextView = (TextView)view.findViewById(R.id.user_review_list_item_user_name);
        TextView userReviewDateTextView = (TextView)view.findViewById(R.id.user_review_list_item_review_date);
        TextView userCommentTextView = (TextView)view.findViewById(R.id.user_review_list_item_comment_text_view);
        ImageView userProfilePicImgView = (ImageView)view.findViewById(R.id.user_review_list_item_user_image);

        RatingBar userWifiRatingBar = (RatingBar)view.findViewById(R.id.user_review_list_item_wifi_rating);
        RatingBar userBusinessRatingBar = (RatingBar)view.findViewById(R.id.user_review_list_item_business_rating);

        // The same user object feeds both the displayed name and the profile picture load.
        ParseUser user = review.getUser();

        userNameTextView.setText(UserUtil.getInstance().getName(user));
        userReviewDateTextView.setText(prettyDate.format(review.getInstanceCreatedOnClient()));
        userCommentTextView.setText(review.getFeedbackComment());

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The picture is requested at a 40 by 40 target size for the small row avatar.
        imageLoader.loadUserProfile(user, userProfilePicImgView, new ImageSize(40,40));

        // Both ratings are converted to float because RatingBar only accepts float values.
        userWifiRatingBar.setRating((float) review.getWifiRating());
        userBusinessRatingBar.setRating((float) review.getBusinessRating());

        return view;
    }
}
