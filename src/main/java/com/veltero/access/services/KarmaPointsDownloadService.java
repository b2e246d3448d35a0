package com.veltero.access.services;

import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class KarmaPointsDownloadService extends WakefulIntentService {

    public KarmaPointsDownloadService() {
        super("KarmaPointsDownloadService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
    }
}
