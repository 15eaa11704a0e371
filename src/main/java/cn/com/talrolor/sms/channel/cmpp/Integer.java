/*
 * Holds an unsigned integer of a fixed byte width and converts it to and from big-endian bytes.
 * Inside this package the class shadows java.lang.Integer.
 */
package cn.com.talrolor.sms.channel.cmpp;

/**
 * 用于表征整型数值，一般用0表示缺省或无。
 */
public class Integer extends CmppParameter {
	/**
	 * 整型占用的字节数，通常是1或4
	 */
	private int length;
	/**
	 * 整型数值
	 */
	private long value;

	/**
	 * 构造Integer参数
	 * 
	 * @param length
	 *            占用的字节数，1或4
	 */
	public Integer(int length) {
		super();
		this.length = length;
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	public int getLength() {
		return length;
	}

	public byte[] pack() {
		byte[] ret = new byte[length];
		for (int i = 0; i < length; i++) {
			// Writes the most significant byte first: with length 4, the value 258 packs to bytes
			// 0, 0, 1, 2.
			ret[i] = (byte) ((value >> (((length - 1) * 8) - (i * 8))) & 0x0ff);
		}
		return ret;
	}

	public int unpack(byte[] buff, int sz) {
		if (sz < length) {
			return -1;
		}
		value = 0;
		for (int i = 0; i < length; i++) {
			// Signed bytes are mapped to 0..255 before shifting, so bytes 0, 0, 1, 2 give 258.
			// When sz < length it returns -1 before value is reset.
			value += ((buff[i] < 0) ? (256 + buff[i]) : buff[i]) << (8 * (length - 1) - i * 8);
		}
		return length;
	}

}
