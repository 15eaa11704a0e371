/*
 * Holds a message body as an ordered list of parameters. pack concatenates each parameter's bytes
 * in add order, and getLength sums their lengths, so both change with every add or clear.
 */
package cn.com.talrolor.sms.channel.cmpp;

import java.util.ArrayList;
import java.util.List;

public class CmppMessageBody extends Entity {
	private List<CmppParameter> parameters = new ArrayList<CmppParameter>();
	
	public void addParameter(CmppParameter parameter) {
		parameters.add(parameter);
	}
	
	public void clearParameters() {
		parameters.clear();
	}
	
	/**
	 * Indices follow add order; an index outside 0 to count-1 makes ArrayList.get throw
	 * IndexOutOfBoundsException.
	 */
	public CmppParameter getParameter(int index) {
		return parameters.get(index);
	}
	
	public int getParameterCount() {
		return parameters.size();
	}
	
	public CmppMessageBody() {
		parameters.clear();
	}
	
	public byte[] pack() {
		byte[] ret = new byte[getLength()];
		int pos = 0;

		for (int i = 0; i < getParameterCount(); i++) {
			System.arraycopy(getParameter(i).pack(), 0, ret, pos, getParameter(i).getLength());
			pos += getParameter(i).getLength();
		}

		return ret;
	}

	public int getLength() {
		int length = 0;

		for (int i = 0; i < getParameterCount(); i++) {
			length += getParameter(i).getLength();
		}

		return length;
	}
	
	@Override
	public int unpack(byte[] buff, int sz) {
		return 0;
	}
}
