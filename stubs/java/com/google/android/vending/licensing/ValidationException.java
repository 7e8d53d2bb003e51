/*
 * Stand-in for the licensing library's ValidationException: an obfuscated value that fails its check.
 */
package com.google.android.vending.licensing;

public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}
