package id.co.raltatec.android.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Digests for signing requests.
 */
public class NCryptoUtils {

	/**
	 * The MD5 of aText's UTF-8 bytes as 32 lowercase hex characters, or null if hashing fails.
	 */
	public static String Md5(String aText) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(aText.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
