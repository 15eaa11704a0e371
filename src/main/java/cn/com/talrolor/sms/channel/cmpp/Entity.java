package cn.com.talrolor.sms.channel.cmpp;

/**
 * Base of every CMPP message, header, body and parameter: each packs to bytes and unpacks from
 * them.
 */
public abstract class Entity {
	public abstract byte[] pack();

	public abstract int unpack(byte[] buff, int sz);

	public abstract int getLength();

	/**
	 * A printable dump of a PDU for the logs: the bytes as hex, space separated.
	 */
	public static String getByteString(byte[] buff) {
		if (buff == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < buff.length; i++) {
			sb.append(i == 0 ? "" : " ").append(String.format("%02x", buff[i] & 0xFF));
		}
		return sb.append("]").toString();
	}
}
