package cn.com.talrolor.sms.channel.cmpp;

import cn.com.talrolor.sms.protocol.util.ByteUtil;

import java.io.UnsupportedEncodingException;

/**
 * 用于传输用户账号，用户口令，服务代码，手机号码，短消息内容等信息
 */
public class OctetString extends CmppParameter {
	private int length;
	private String value;
	private String charset;

	/**
	 * 用characterset = "ASCII"构造OctetString参数
	 * 
	 * @param length
	 *            字节长度
	 */
	public OctetString(int length) {
		super();
		this.length = length;
		this.charset = "ASCII";
	}

	/**
	 * 用指定characterset构造OctetString参数
	 * 
	 * @param length
	 *            字节长度
	 * @param charset
	 *            字符集
	 */
	public OctetString(int length, String charset) {
		super();
		this.length = length;
		this.charset = charset;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getLength() {
		return length;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public byte[] pack() {
		byte[] ret = new byte[length];
		// For these charset codes, value is read as a hex string, and the result is whatever
		// hexStringToByte returns, not padded to length.
		if ("-10".equals(this.charset) || "246".equals(this.charset) || "4".equals(this.charset)) {
			ret = ByteUtil.hexStringToByte(this.value);
		} else {
			// Other charsets: the encoded bytes fill from index 0, the rest up to length is zero,
			// and longer text is cut at length.
			for (int i = 0; i < length; i++) {
				try {
					if (i < value.getBytes(charset).length) {
						ret[i] = value.getBytes(charset)[i];
					} else {
						ret[i] = 0;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Decodes the first sz bytes of buff (all of it when shorter) with charset. Always returns the
	 * declared length, not sz.
	 */
	public int unpack(byte[] buff, int sz) {
		try {
			this.value = new String(buff, 0, Math.min(sz, buff.length), charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return this.getLength();
	}

}
