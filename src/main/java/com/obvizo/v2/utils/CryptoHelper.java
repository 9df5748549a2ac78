package com.obvizo.v2.utils;

import com.obvizo.v2.GBApplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing, and the decryption of the credentials token that the backend issues.
 */
public final class CryptoHelper {

	private CryptoHelper() {
	}

	/**
	 * Decrypts a token: 16 bytes of IV then AES/CBC/PKCS5 cipher text, keyed with the MD5 of the
	 * app's API secret. Throws when the token cannot be decrypted.
	 */
	public static String decrypt(byte[] pData) {
		try {
			// MD5 gives 16 bytes, so this is an AES-128 key.
			byte[] key = MessageDigest.getInstance("MD5").digest(GBApplication.getApiSecretKey().getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// Any failure comes out as the IllegalArgumentException below: a wrong key, bad
			// padding, or data shorter than the 16-byte IV.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOfRange(pData, 0, 16)));
			return new String(cipher.doFinal(pData, 16, pData.length - 16), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException("Token impossible to decrypt", e);
		}
	}

	/**
	 * Lower-case hexadecimal MD5 of a UTF-8 text.
	 */
	public static String toMD5(String pText) {
		try {
			StringBuilder hex = new StringBuilder(32);
			for (byte b : MessageDigest.getInstance("MD5").digest(pText.getBytes(StandardCharsets.UTF_8))) {
				// Each byte, negative ones included, becomes two hex digits, so the result is
				// always 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always available, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
