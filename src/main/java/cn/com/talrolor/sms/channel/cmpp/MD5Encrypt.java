package cn.com.talrolor.sms.channel.cmpp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Encrypt {
	/**
	 * The 16-byte MD5 digest of the text's bytes; the zero characters of an authenticator stay
	 * zero bytes.
	 */
	public static byte[] encode2(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes("ISO-8859-1"));
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
