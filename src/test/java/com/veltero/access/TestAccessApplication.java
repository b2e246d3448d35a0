package com.veltero.access;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.parse.ParseTestHelper;
import com.veltero.access.datamodel.scan.WifiScanDataModelImpl;
import com.veltero.access.storage.CampaignUsageLogStorage;
import com.veltero.access.storage.RatingsReviewsStorage;
import com.veltero.access.storage.ReviewStorage;
import com.veltero.access.storage.WifiConnectionLogStorage;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * The host's start of the app for each test (Robolectric picks this class up by its name): a
 * fresh process, so the singletons that outlive one test are made anew; the install-time
 * permissions that a device grants; a device with Google Play services; then the real
 * AccessApplication.
 */
public class TestAccessApplication extends AccessApplication {

    @Override
    public void onCreate() {
        // Parse and the image loader keep static state. They are torn down so that super.onCreate
        // sets them up anew for this Application.
        ParseTestHelper.destroy();
        if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        }
        // Cleared rather than replaced, so its next getInstance builds one for this Application.
        // The receivers of earlier tests go with the old instance.
        renew(LocalBroadcastManager.class, null);
        for (Class<?> singleton : new Class<?>[]{WifiScanDataModelImpl.class, NotificationManagerUtil.class,
                WifiConnectionLogStorage.class, ReviewStorage.class, CampaignUsageLogStorage.class,
                RatingsReviewsStorage.class}) {
            // Each singleton is replaced by a fresh object from its own no-arg constructor,
            // private ones included.
            renew(singleton, singleton);
        }
        // Granted before super.onCreate, so they hold during the app's own start.
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WAKE_LOCK);
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Play services shows as installed by package name alone. No version or signature is set.
        shadowOf(getPackageManager()).installPackage(playServices);
        // ... whose advertising-id service (which the Facebook SDK asks for) is not part of the stand-in
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Runs last, so the real start finds the cleared singletons and the granted state.
        super.onCreate();
    }

    /* Sets the static mInstance of the class to a new instance, or to null */
    private static void renew(Class<?> owner, Class<?> singleton) {
        try {
            // The class must declare a static field named mInstance. A missing field or
            // constructor fails the start with IllegalStateException.
            Field instance = owner.getDeclaredField("mInstance");
            instance.setAccessible(true);
            Object value = null;
            if (singleton != null) {
                Constructor<?> constructor = singleton.getDeclaredConstructor();
                constructor.setAccessible(true);
                value = constructor.newInstance();
            }
            instance.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
