package com.talnetix.spectralsouls;

import com.android.vending.licensing.Obfuscator;
import com.android.vending.licensing.ValidationException;

public class Base64Obfuscator implements Obfuscator {
    private static native void nativeA(byte[] input, byte[] output, int originalLength);

    private static native int nativeB(byte[] input, byte[] output);

    @Override
    public final String obfuscate(String original) {
        // padded starts as original. Input of 32 or more characters passes through unchanged;
        // shorter input gets characters from index (length & 15) of a fixed string until it
        // reaches 32.
        String padded;
        int originalLength = original.length();
        // Pad short input up to 32 characters before encoding
        for (padded = original; padded.length() < 32; padded = padded + "SectralSoulsZ2Obfuscator".charAt(padded.length() & 15)) {
        }
        // For a 10-character input padded to 32, this is 8 + 64 + 8 = 80 bytes.
        byte[] output = new byte[8 + padded.length() * 2 + 8];
        Base64Obfuscator.nativeA(padded.getBytes(), output, originalLength);
        return new String(output);
    }

    @Override
    public final String unobfuscate(String obfuscated) throws ValidationException {
        int length = obfuscated.length();
        int bufferSize = (length - 8 - 8) / 2;
        if (bufferSize <= 0) {
            throw new ValidationException("illegal string size");
        }
        byte[] buffer = new byte[bufferSize];
        int decodedLength = Base64Obfuscator.nativeB(obfuscated.getBytes(), buffer);
        if (decodedLength == 0) {
            throw new ValidationException("Checksum mismatch");
        }
        byte[] result = new byte[decodedLength];
        for (int i = 0; i < decodedLength; ++i) {
            result[i] = buffer[i];
        }
        return new String(result);
    }
}
