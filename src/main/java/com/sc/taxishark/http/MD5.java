/*
 * Turns a text into its MD5 digest as 32 lower-case hex digits, first encoding it in the client
 * charset so both sides hash the same bytes. Missing-algorithm and missing-charset failures come
 * back as unchecked IllegalStateException.
 */
package com.sc.taxishark.http;

import com.sc.taxishark.utils.ConstantUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a text, as lower-case hex. Login sends the password this way.
 */
public class MD5 {

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.getBytes(ConstantUtil.CLIENT_CHARSET));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads to two
				// digits: byte -1 becomes "ff", byte 5 becomes "05".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
