package com.talnetix.spectralsouls;

import com.google.android.vending.licensing.Obfuscator;
import com.google.android.vending.licensing.ValidationException;
import com.talnetix.NativeCalls;

public final class StringObfuscator
	implements Obfuscator {
	@Override
	public final String obfuscate(String original, String key) {
		String result = "";
		try {
	    	final char[] data = new char[]{'S','p','e','c','t','r','a','l','S','o','u','l','s','Z','2','O','b','f','u','s','c','a','t','o','r'};
	    	final int length = original.length();
	    	// Pad to at least 32 characters; the buffer is sized on the padded length
	    	int i;
			// Pads to 32 chars using data[i&15]. Example: a 30-char input gets data[14] and
			// data[15]; a longer input is unchanged and i ends at its length.
			for (i=length; i < 32;i++) original = new StringBuilder(original).append(data[i&15]).toString();
			// Example: 32 padded chars give 16 + 64 = 80 bytes; nativeA gets the original length,
			// not the padded one.
			final byte[] buffer = new byte[8+8+(i*2)];
			NativeCalls.nativeA(original.getBytes(),buffer,length);
			result = new String(buffer);
		} catch (Exception e) {e.printStackTrace();}
		return result;
	}
	
	@Override
	public final String unobfuscate(String original, String key) {
		String result = "";
		try {
			// Reverses the size rule: a 96-char input gives a 40-byte buffer, and inputs of 17
			// chars or fewer are rejected.
			final int length = (original.length()-8-8)/2;
			if (length <= 0) throw new ValidationException("illegal string size");
			final byte[] buffer = new byte[length];
			final int len = NativeCalls.nativeB(original.getBytes(),buffer);
			if (len == 0) throw new ValidationException("Checksum mismatch");
			final byte[] data = new byte[len];
			for (int i=0;i < len;i++) data[i] = buffer[i];
			result = new String(data);
		} catch (Exception e) {e.printStackTrace();}
		return result;
	}
}
