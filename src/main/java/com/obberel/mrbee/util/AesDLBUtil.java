package com.obberel.mrbee.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of the values the API exchanges encrypted, with the key the
 * server shares. The cipher text goes as upper-case hex, so that it passes unencoded through a URL query.
 */
public class AesDLBUtil {

	private static final String KEY = "mrbee2015dlbkey!";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encrypt(String content) {
		try {
			byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes(UTF8));
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decrypt(String content) {
		if (content == null || content.length() == 0) {
			return "";
		}
		try {
			byte[] bytes = new byte[content.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(content.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), UTF8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY.getBytes(UTF8), "AES"));
		return cipher;
	}
}
