/*
 * Decodes a submit response from raw bytes. The header is read and checked first, then an 8-byte
 * message id and a 1-byte result are appended to the body. getMsgId and getResult read these as
 * parameters 0 and 1, so they only have values after unpack succeeds.
 */
package cn.com.talrolor.sms.channel.cmpp;

/**
 * CMPP_SUBMIT操作响应报文
 */
public class CmppSubmitResp extends CmppMessage {

	public CmppSubmitResp() {
		super();
		header = new CmppMessageHeader();
		body = new CmppMessageBody();
	}

	public byte[] getMsgId() {
		return ((CBytes) ((body.getParameter(0)))).getValue();
	}

	public long getResult() {
		return ((Integer) (body.getParameter(1))).getValue();
	}

	/**
	 * Returns the bytes consumed, which is the header length plus 9. It returns -1 when sz is
	 * shorter than the header or than the declared message length, and -2 for any other command
	 * id.
	 */
	public int unpack(byte[] buff, int sz) {
		int pos = 0;
		byte[] tmp_buff = new byte[sz];
		if (sz < header.getLength()) {
			return -1;
		}
		// Each copy moves the unread bytes to index 0, because every unpack call reads from the
		// start of its buffer.
		System.arraycopy(buff, pos, tmp_buff, 0, sz - pos);
		header.unpack(tmp_buff, header.getLength());
		pos += header.getLength();
		if (header.getCommandId().getValue() != CmppCommon.CMD_SUBMIT_RESP) {
			return -2;
		}
		if (sz < header.getMessageLength().getValue()) {
			return -1;
		}
		CBytes msgId = new CBytes(8);
		Integer result = new Integer(1);
		/**
		 * NOTICE:FETCH PARAMETERS
		 */
		System.arraycopy(buff, pos, tmp_buff, 0, sz - pos);
		msgId.unpack(tmp_buff, msgId.getLength());
		pos += msgId.getLength();
		body.addParameter(msgId);
		System.arraycopy(buff, pos, tmp_buff, 0, sz - pos);
		result.unpack(tmp_buff, result.getLength());
		pos += result.getLength();
		body.addParameter(result);
		return pos;
	}
}
