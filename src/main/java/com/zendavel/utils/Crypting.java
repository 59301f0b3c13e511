package com.zendavel.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes that guard stored values (money, unlocked themes). A hash is stored beside its value
 * and must stay the same across runs, so it is a plain digest of the value.
 */
public class Crypting {

	public static String DSC(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean DSC_check(String value, String hash) {
		return DSC(value).equals(hash);
	}
}
