/*
 * Base for messages that own one header and one body; pack writes them back to back after storing
 * their combined length in the header.
 */
package cn.com.talrolor.sms.channel.cmpp;

public abstract class CmppMessage extends Message {
	
	
	protected CmppMessageHeader header;
	protected CmppMessageBody body;

	
	public CmppMessageHeader getCmppMessageHeader() {
		return header;
	}
	
	public CmppMessageBody getCmppMessageBody() {
		return body;
	}

	public byte[] pack() {
		byte[] ret = new byte[getLength()];
		int pos = 0;

		
		// Must come before header.pack(), so that the packed length field counts both header and
		// body bytes.
		header.setMessageLength(getLength());

		System.arraycopy(header.pack(), 0, ret, pos, header.getLength());
		pos += header.getLength();

		System.arraycopy(body.pack(), 0, ret, pos, body.getLength());
		pos += body.getLength();
		
		return ret;
	}

	public int getLength() {
		return header.getLength() + body.getLength();
	}
}
