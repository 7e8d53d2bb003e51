/*
 * Supplies DownloaderService with its licensing public key, salt and alarm receiver class name,
 * all fixed at compile time.
 */
package com.talnetix.spectralsouls;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class HDXDownloaderService extends DownloaderService{

    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    private static final byte[] SALT = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
    	16, 17, 18, 19, 20 };

    @Override
    public final String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public final byte[] getSalt() {
        return SALT;
    }

    @Override
    public final String getAlarmReceiverName() {
        // Names HDXAlarmReceiver, whose onReceive restarts this service when required.
        return HDXAlarmReceiver.class.getName();
    }
}
