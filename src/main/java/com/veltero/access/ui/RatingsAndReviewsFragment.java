/*
 * Shows a list of reviews and plugs its views, data source and cloud function name into
 * BaseFragment, which passes results as a list of Review. onCreateView wires the inherited
 * progress, error and no-data views, then sets up a list adapter over mReviews. renderResponse
 * later refills that same list object in place and notifies the adapter, so onCreateView must run
 * before any response is rendered.
 */
package com.veltero.access.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltero.access.R;
import com.veltero.access.storage.RatingsReviewsStorage;
import com.veltero.access.storage.Storage;
import com.veltero.access.ui.controls.UserReviewListAdapter;
import com.veltero.core.Log;
import com.veltero.core.Review;

import java.util.ArrayList;
import java.util.List;

public class RatingsAndReviewsFragment extends BaseFragment<List<Review>> {

    @SuppressWarnings("unused")
    private static final String TAG = "RatingsAndReviewsFragment";

    private UserReviewListAdapter mReviewListAdapter;

    /**
     * Created once in onCreateView and given to the adapter; later updates change its contents
     * rather than replacing the object.
     */
    private ArrayList<Review> mReviews;


    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        View view = null;
        if (inflater != null) {
            // With a null root the layout's own top view is returned without being attached to
            // container.
            view = inflater.inflate(R.layout.review_fragment_layout, null);
        }

        mProgressBar = (ProgressBar) view.findViewById(R.id.review_fragment_loading_state_progress_bar);
        ListView listView = (ListView) view.findViewById(R.id.review_fragment_loaded_state_view);
        mErrorTextView = (TextView) view.findViewById(R.id.review_fragment_error_state_text_view);
        mNoDataTextView = (TextView) view.findViewById(R.id.review_fragment_no_data_state_text_view);
        mReviews = new ArrayList<>();
        mReviewListAdapter = new UserReviewListAdapter(getActivity(), mReviews);
        listView.setAdapter(mReviewListAdapter);
        // The ListView serves as the loaded-state view that showLoadedState reveals.
        mLoadedView = listView;

        return view;
    }

    @Override
    protected Storage getStorage() {
        return RatingsReviewsStorage.getInstance();
    }

    @Override
    protected String getCloudFunctionName() { return "wifiaccesspoint_ratings_reviews"; }

    @Override
    protected void renderResponse(List<Review> response) {
        // A null or empty response shows the no-data message and returns early, leaving any
        // previously loaded reviews in mReviews untouched.
        if (response == null || response.size() == 0) {
            showNoDataState("No reviews");
            return;
        }

        // Clearing before addAll replaces the old reviews instead of appending, and
        // notifyDataSetChanged makes the list redraw with the new contents.
        mReviews.clear();
        mReviews.addAll(response);
        mReviewListAdapter.notifyDataSetChanged();
        showLoadedState();
    }
}
