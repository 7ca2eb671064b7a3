/*
 * Hashes a string with SHA-256 and returns it in Base64 without line breaks; the 32-byte digest
 * always gives a 44-character result.
 */
package com.dalvirel.android.sdk;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHAUtil {

	public static String hash256Base64 (String value) throws NoSuchAlgorithmException {
		LogUtil.debug("Hashing and encoding: " + value);
		
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		
		// getBytes uses the platform default charset, so the hash depends on that encoding for
		// non-ASCII input.
		md.update(value.getBytes());
		
		return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
	}
}
