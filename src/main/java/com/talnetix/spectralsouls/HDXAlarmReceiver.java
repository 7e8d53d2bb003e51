/*
 * On any broadcast, asks DownloaderService to start HDXDownloaderService if an expansion download
 * is still required; exceptions are printed, not rethrown.
 */
package com.talnetix.spectralsouls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class HDXAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	try {
            DownloaderService.startDownloadServiceIfRequired(context, intent, HDXDownloaderService.class);
    	} catch (Exception e) {e.printStackTrace();}
    }
}
