/*
 * Stand-in for the licensing library's Obfuscator (the library is not served by any registry reached here):
 * what a licence checker uses to keep its responses unreadable.
 */
package com.google.android.vending.licensing;

public interface Obfuscator {

    String obfuscate(String original, String key);

    String unobfuscate(String obfuscated, String key) throws ValidationException;
}
