/*
 * Wraps the Universal Image Loader singleton in an app-wide singleton that shows profile pictures
 * and business logos, either asynchronously into ImageViews or synchronously as bitmaps.
 * setContext must run first: it initialises the library, builds the two option sets the loads use,
 * and stores the Context that tryClearCache and getUserProfileImageUrl read. Every load method
 * first calls tryClearCache, which keeps a date in shared preferences and wipes the library's
 * memory and disk caches once that date is more than ten days old. Each load then resolves a URL
 * and hands it to the library with the matching options.
 */
package com.veltero.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.parse.ParseUser;
import com.veltero.core.Log;
import com.veltero.core.R;
import com.veltero.core.WifiAccessPointOwner;
import com.veltero.core.util.UserUtil;
import com.veltero.core.util.Utils;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ImageLoader {

	private static final String TAG = "ImageLoader";

	/**
	 * Tile edge in dp, used two ways: unscaled as the ImageSize in loadUserProfile, and converted
	 * to pixels for the size requested in the profile picture URL.
	 */
	private static final int USER_TILE_IMAGE_DP = 200;
	
	/**
	 * Days the cache may age before tryClearCache wipes it; the comparison is strictly greater, so
	 * a clear first happens after eleven full days.
	 */
	private static final int CACHE_REFRESH_IN_DAYS = 10;
	
	private static final String PREFS_NAME = "ImageLoader";
	/**
	 * Base key for the last-clear date; Utils.storeDate splits it into two derived keys inside the
	 * PREFS_NAME file.
	 */
	private static final String CACHE_DATE_KEY = "cacheDate";
	
	/**
	 * Created eagerly, so getInstance does not return null, but the instance cannot load anything
	 * until setContext has run.
	 */
	private static ImageLoader mInstance = new ImageLoader();
	private Context mContext;
	private  DisplayImageOptions mDisplayImageOptionsUserProfile;
	private  DisplayImageOptions mDisplayImageOptionsWifiAccessPointOwnerIcon;

	public static ImageLoader getInstance() {
		return mInstance;
	}

	private ImageLoader() {

	}

	/**
	 * Call before any load method: until then mContext is null for the preference reads in
	 * tryClearCache, and both option fields are null.
	 */
	public void setContext(Context context) {
		mContext = context;

		ImageLoaderConfiguration.Builder configurationBuilder = new ImageLoaderConfiguration.Builder(mContext);
		// Initialises the library's global singleton with a default configuration built from this
		// context; every later displayImage and loadImageSync call depends on it.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(configurationBuilder.build());

		mDisplayImageOptionsUserProfile = getDisplayImageOptionsUserProfile();
		mDisplayImageOptionsWifiAccessPointOwnerIcon = getDisplayImageOptionsWifiAccessPointOwnerIcon();
	}

	/**
	 * One drawable, user_missing, covers an empty URL, a failed load and the in-progress state, so
	 * a profile slot shows a placeholder rather than staying blank.
	 */
	private DisplayImageOptions getDisplayImageOptionsUserProfile() {
		DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();
		displayImageOptionsBuilder.cacheOnDisk(true);
		// Images are cached on disk only, not in memory
		displayImageOptionsBuilder.cacheInMemory(false);
		displayImageOptionsBuilder.showImageForEmptyUri(R.drawable.user_missing);
		displayImageOptionsBuilder.showImageOnFail(R.drawable.user_missing);
		displayImageOptionsBuilder.showImageOnLoading(R.drawable.user_missing);
		return displayImageOptionsBuilder.build();
	}

	/**
	 * Same shape as the profile options, but falls back to ic_city for business logos.
	 */
	private DisplayImageOptions getDisplayImageOptionsWifiAccessPointOwnerIcon() {
		DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();
		displayImageOptionsBuilder.cacheOnDisk(true);
		// Images are cached on disk only, not in memory
		displayImageOptionsBuilder.cacheInMemory(false);
		displayImageOptionsBuilder.showImageForEmptyUri(R.drawable.ic_city);
		displayImageOptionsBuilder.showImageOnFail(R.drawable.ic_city);
		displayImageOptionsBuilder.showImageOnLoading(R.drawable.ic_city);
		return displayImageOptionsBuilder.build();
	}
	
	/**
	 *
	 * Helper function to load the user profile and set the image on the imageView,
	 * using a fixed default ImageSize.
	 * 
	 * @param ParseUser user
	 * 			Facebook/Google User	
	 * 			 
	 * @param ImageView imageView
	 * 			ImageView on which the user profile image will be set
	 */
	public void loadUserProfile(ParseUser user, ImageView imageView) {
		// 200 by 200 is passed as the decode target size in raw units, without dp conversion.
		ImageSize targetSize = new ImageSize(USER_TILE_IMAGE_DP, USER_TILE_IMAGE_DP);
		loadUserProfile(user, imageView, targetSize);
	}

	/**
	 * 
	 * Helper function to load the user profile picture and set it on the imageView without
	 * an imageLoadingListener or imageLoadingProgressListener 
	 * 
	 * @param ParseUser user
	 * @param ImageView imageView
	 * @param ImageSize imageSize
	 */
	public void loadUserProfile(ParseUser user, ImageView imageView, ImageSize imageSize) {
		loadUserProfile(user, imageView, imageSize, null, null);
	}

	/** 
	 * Loads the user profile image asynchronously and displays it on the imageView.
	 * 
	 * @param ParseUser user
	 * 			Facebook/Google User
	 * 			
	 * @param ImageView imageView
	 * 
	 * @param ImageSize imageSize
	 * 
	 * @param ImageLoadingListener imageLoadingListener
	 * 			Listener for image loading process
	 * 
	 * @param ImageLoadingProgressListener imageLoadingProgressListener
	 * 			Listener for image loading progress
	 */
	public void loadUserProfile(ParseUser user, ImageView imageView, ImageSize imageSize,
			ImageLoadingListener imageLoadingListener, ImageLoadingProgressListener imageLoadingProgressListener) {
		// The age check runs before the request, so a stale cache is dropped before this image
		// could be served from it.
		tryClearCache();
		// When the user has neither profile, the URL is empty and the library shows the empty-URI
		// drawable.
		String imageUrl = getUserProfileImageUrl(user);
		// Returns at once; the listeners, which may be null, receive callbacks while the library
		// loads in the background.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, new ImageViewAware(imageView),
				mDisplayImageOptionsUserProfile, imageSize, imageLoadingListener, imageLoadingProgressListener);
	}
	
	public void loadBusinessIcon(WifiAccessPointOwner ap,
			ImageView imageView, ImageSize imageSize) {
		tryClearCache();
		// The owner's logo string is used as is; a null ap throws before any load starts.
		String imageUrl = ap.getLogo();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, new ImageViewAware(imageView),
				mDisplayImageOptionsWifiAccessPointOwnerIcon, imageSize, null, null);
	}
	
	public Bitmap loadBusinessIconSync(WifiAccessPointOwner ap) {
		Log.d(TAG, "loadBusinessIconSync");
		tryClearCache();
		String imageUrl = ap.getLogo();

		ImageSize imageSize = new ImageSize(80, 80);

		// Blocks the calling thread until the bitmap is loaded and decoded toward 80 by 80.
		return com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(imageUrl, imageSize, mDisplayImageOptionsWifiAccessPointOwnerIcon);
	}

	public Bitmap loadUserProfileIconSync(ParseUser user) {
		Log.d(TAG, "loadUserProfile");
		tryClearCache();
		String imageUrl = getUserProfileImageUrl(user);

		ImageSize imageSize = new ImageSize(80, 80);

		return com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(imageUrl, imageSize, mDisplayImageOptionsUserProfile);
	}

	private String getUserProfileImageUrl(ParseUser user) {
		// Pixels come from the tile size times screen density, e.g. 200 dp at density 2.0 gives
		// 400 for both width and height in the requested picture URL.
		int widthInPx = Utils.dpToPx(USER_TILE_IMAGE_DP, mContext);
		int heightInPx = Utils.dpToPx(USER_TILE_IMAGE_DP, mContext);
		return UserUtil.getInstance().getProfilePicture(user, widthInPx, heightInPx);
	}

	/* Every CACHE_REFRESH_IN_DAYS days, clear the image cache */
	private void tryClearCache() {
		// A missing date comes back as null, which marks the first run.
		Date cachedDate = Utils.getDate(mContext, PREFS_NAME, CACHE_DATE_KEY,
				null);
		Date now = new Date();

		if (cachedDate == null) {
			// On the first run the current date is only recorded; nothing is cleared.
			Utils.storeDate(mContext, PREFS_NAME, CACHE_DATE_KEY, now,
					TimeZone.getDefault());
		} else {
			long diff = now.getTime() - cachedDate.getTime();
			// The conversion truncates: 10 days 23 hours gives 10, which does not exceed 10, so
			// the clear waits for 11 full days.
			long differenceInDays = TimeUnit.DAYS.convert(diff,
					TimeUnit.MILLISECONDS);
			if (differenceInDays > CACHE_REFRESH_IN_DAYS) {
				Log.d(TAG, "Image cache is " + differenceInDays
						+ " days old. Clearing it");
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
				// Resets the clock so the next clear is again more than ten days away.
				Utils.storeDate(mContext, PREFS_NAME, CACHE_DATE_KEY, now,
						TimeZone.getDefault());
			}
		}
	}

}
