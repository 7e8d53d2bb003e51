/*
 * Stand-in for Play's expansion downloader service (not served by any registry reached here). A download
 * needs a licence, and there is no licence server here: the service starts, finds no licence and stops, so
 * it downloads nothing.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service {

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    public abstract String getPublicKey();

    public abstract byte[] getSalt();

    public abstract String getAlarmReceiverName();

    /**
     * Starts serviceClass for the licence check that a download needs; notificationIntent is what the
     * download's notification would open.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationIntent, Class<?> serviceClass) {
        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // No licence, nothing to download.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
