package cn.com.talrolor.sms.channel.cmpp;

public class SpvMessageUtility {
	/**
	 * The low length bytes of value, big-endian.
	 */
	public static byte[] intToBytes(int value, int length) {
		byte[] ret = new byte[length];
		for (int i = 0; i < length; i++) {
			ret[i] = (byte) (value >> ((length - 1 - i) * 8));
		}
		return ret;
	}
}
