/*
 * Stand-in for the licensing library's licence checker. There is no licence server here, so every check is
 * refused. Like the library, it keeps the last response in the application's preferences through the given
 * Obfuscator, and reads a kept response back before answering; a() releases the checker.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;

public class LicenseChecker {

    /** The licence server's answer for a user without a licence. */
    public static final int NOT_LICENSED = 0x0123;

    private static final String LAST_RESPONSE = "lastResponse";

    private SharedPreferences preferences;
    private final Obfuscator obfuscator;

    public LicenseChecker(Context context, Obfuscator obfuscator, String publicKey) {
        this.preferences = context.getSharedPreferences("com.google.android.vending.licensing", Context.MODE_PRIVATE);
        this.obfuscator = obfuscator;
    }

    /** The refusal carries the kept response when it reads back as one, else NOT_LICENSED. */
    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        int response = NOT_LICENSED;
        try {
            response = Integer.parseInt(obfuscator.unobfuscate(preferences.getString(LAST_RESPONSE, ""), LAST_RESPONSE));
        } catch (ValidationException | NumberFormatException e) {
            response = NOT_LICENSED;
        }
        preferences.edit().putString(LAST_RESPONSE, obfuscator.obfuscate(Integer.toString(response), LAST_RESPONSE)).commit();
        callback.dontAllow(response);
    }

    /** Releases the checker; it answers no check after this. */
    public synchronized void a() {
        preferences = null;
    }
}
