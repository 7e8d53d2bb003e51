/*
 * Stand-in for the licensing library's checker callback. The stand-in checker only ever refuses.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void dontAllow(int reason);
}
