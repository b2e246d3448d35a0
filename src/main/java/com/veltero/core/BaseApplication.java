/*
 * Sets up shared libraries when the app process starts: it registers the Parse object subclasses,
 * loads the Font Awesome icon set for Iconify, and hands the application context to ImageLoader.
 */
package com.veltero.core;

import android.annotation.SuppressLint;
import android.app.Application;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.parse.ParseObject;
import com.veltero.core.ui.ImageLoader;

/**
 * Silences the lint warning about an Application subclass that is not declared in the manifest.
 */
@SuppressLint("Registered")
public class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Required for parse Initialization

		ParseObject.registerSubclass(WifiAccessPoint.class);
		ParseObject.registerSubclass(WifiAccessPointOwner.class);
		ParseObject.registerSubclass(WifiConnectionLog.class);
		ParseObject.registerSubclass(Review.class);
		ParseObject.registerSubclass(WifiQualityLog.class);
		ParseObject.registerSubclass(CampaignUsageLog.class);

		Iconify.with(new FontAwesomeModule());
		ImageLoader.getInstance().setContext(this);
	}
}
