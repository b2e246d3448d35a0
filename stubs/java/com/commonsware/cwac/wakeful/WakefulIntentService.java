/*
 * Stand-in for CWAC WakefulIntentService (com.commonsware.cwac:wakeful), which no registry serves.
 * A small working replacement written from this app's callers: the sender takes a partial wake
 * lock and starts the service; the worker thread runs doWakefulWork, then lets the lock go.
 */
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {
    private static PowerManager.WakeLock sWakeLock;

    public WakefulIntentService(String name) {
        super(name);
    }

    protected abstract void doWakefulWork(Intent intent);

    public static void sendWakefulWork(Context context, Intent intent) {
        getWakeLock(context).acquire();
        context.startService(intent);
    }

    private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        if (sWakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            sWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakefulIntentService.class.getName());
            sWakeLock.setReferenceCounted(true);
        }
        return sWakeLock;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock wakeLock = getWakeLock(this);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
