package com.veltero.access.services;

import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class NewHotspotNotificationService extends WakefulIntentService {

    public NewHotspotNotificationService() {
        super("NewHotspotNotificationService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
    }
}
