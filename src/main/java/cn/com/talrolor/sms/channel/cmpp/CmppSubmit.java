/*
 * Builds an outbound CMPP_SUBMIT body as an ordered list of fixed-width parameters. Both public
 * constructors end in the protected one: the first passes bytes, and the second passes text
 * encoded through CMPPBaseMessage.charset. CmppSubmit30 also calls the protected constructor, with
 * v30 true. That constructor sets the command id and takes a fresh sequence number from the shared
 * CmppSequenceGen. It then appends the fields one by one, and the order of the addInteger and
 * addString calls is the order of the parameters in the body. unpack reads nothing and returns 0.
 */
package cn.com.talrolor.sms.channel.cmpp;

import cn.com.talrolor.sms.protocol.cmpp.CMPPBaseMessage;

/**
 * CMPP_SUBMIT in the 2.0 layout; CmppSubmit30 packs the 3.0 one. Msg_Length is always that of the
 * content, whatever msgLength is given, and null strings are sent as "".
 */
public class CmppSubmit extends CmppMessage {

	public CmppSubmit(long msgId, int pkTotal, int pkNumber, int registeredDelivery, int msgLevel,
			String serviceId, int feeUserType, String feeTerminalId, int feeTerminalType, int tpPid,
			int tpUdhi, int msgFmt, String msgSrc, String feeType, String feeCode, String validTime,
			String atTime, String srcId, int destUsrTl, String destTerminalId, int destTerminalType,
			int msgLength, byte[] content, String reserve) {
		// Passes v30 false, so both terminal ids use the PRM_DESTTERMINALID width, no terminal
		// type bytes are added, and reserve goes into PRM_RESERVE.
		this(false, msgId, pkTotal, pkNumber, registeredDelivery, msgLevel, serviceId, feeUserType,
				feeTerminalId, feeTerminalType, tpPid, tpUdhi, msgFmt, msgSrc, feeType, feeCode,
				validTime, atTime, srcId, destUsrTl, destTerminalId, destTerminalType, content, reserve);
	}

	/**
	 * A whole message as text, encoded by msgFmt: 8 UCS-2, 15 GBK, else ASCII.
	 */
	public CmppSubmit(long msgId, int pkTotal, int pkNumber, int registeredDelivery, int msgLevel,
			String serviceId, int feeUserType, String feeTerminalId, int feeTerminalType, int tpPid,
			int tpUdhi, int msgFmt, String msgSrc, String feeType, String feeCode, String validTime,
			String atTime, String srcId, int destUsrTl, String destTerminalId, int destTerminalType,
			int msgLength, String content, String reserve) {
		// encode turns null text into empty content. For example, "hi" with msgFmt 8 becomes the 4
		// bytes 00 68 00 69.
		this(msgId, pkTotal, pkNumber, registeredDelivery, msgLevel, serviceId, feeUserType,
				feeTerminalId, feeTerminalType, tpPid, tpUdhi, msgFmt, msgSrc, feeType, feeCode,
				validTime, atTime, srcId, destUsrTl, destTerminalId, destTerminalType, msgLength,
				encode(content, msgFmt), reserve);
	}

	protected CmppSubmit(boolean v30, long msgId, int pkTotal, int pkNumber, int registeredDelivery,
			int msgLevel, String serviceId, int feeUserType, String feeTerminalId, int feeTerminalType,
			int tpPid, int tpUdhi, int msgFmt, String msgSrc, String feeType, String feeCode,
			String validTime, String atTime, String srcId, int destUsrTl, String destTerminalId,
			int destTerminalType, byte[] content, String reserve) {
		super();
		body = new CmppMessageBody();
		header = new CmppMessageHeader();
		header.setCommandId(CmppCommon.CMD_SUBMIT);
		// The sequence number is taken when the object is built, not when it is sent.
		header.setSequenceId(CmppSequenceGen.getSingleton().getSequence());
		// This one width serves both Fee_terminal_Id and Dest_terminal_Id.
		int terminalIdLength = v30 ? CmppCommon.PRM_DESTTERMINALID30 : CmppCommon.PRM_DESTTERMINALID;

		addInteger(CmppCommon.PRM_MSGID, msgId);
		addInteger(CmppCommon.PRM_PKTOTAL, pkTotal);
		addInteger(CmppCommon.PRM_PKNUMBER, pkNumber);
		addInteger(CmppCommon.PRM_REGISTEREDDELIVERY, registeredDelivery);
		addInteger(CmppCommon.PRM_MSGLEVEL, msgLevel);
		addString(CmppCommon.PRM_SERVICEID, serviceId);
		addInteger(CmppCommon.PRM_FEEUSERTYPE, feeUserType);
		addString(terminalIdLength, feeTerminalId);
		// Only 3.0 has a Fee_terminal_type after the fee terminal id; the 2.0 layout goes straight
		// on to TP_pid.
		if (v30)
			addInteger(CmppCommon.PRM_FEETERMINALTYPE, feeTerminalType);
		addInteger(CmppCommon.PRM_TPPID, tpPid);
		addInteger(CmppCommon.PRM_TPUDHI, tpUdhi);
		addInteger(CmppCommon.PRM_MSGFMT, msgFmt);
		addString(CmppCommon.PRM_MSGSRC, msgSrc);
		addString(CmppCommon.PRM_FEETYPE, feeType);
		addString(CmppCommon.PRM_FEECODE, feeCode);
		addString(CmppCommon.PRM_VALIDTIME, validTime);
		addString(CmppCommon.PRM_ATTIME, atTime);
		addString(CmppCommon.PRM_SRCID, srcId);
		addInteger(CmppCommon.PRM_DESTUSRTL, destUsrTl);
		addString(terminalIdLength, destTerminalId);
		if (v30)
			addInteger(CmppCommon.PRM_FEETERMINALTYPE, destTerminalType);
		// Null content becomes empty, so Msg_Length is written as 0 and an empty CBytes follows.
		if (content == null)
			content = new byte[0];
		// Msg_Length counts encoded bytes, not characters: 70 Chinese characters in UCS-2 (msgFmt
		// 8) give 140.
		addInteger(CmppCommon.PRM_MSGLENGTH, content.length);
		CBytes contentItem = new CBytes();
		contentItem.setValue(content);
		body.addParameter(contentItem);
		// The last field is LinkID in 3.0 and Reserve in 2.0; both go through addString, so null
		// is sent as "".
		addString(v30 ? CmppCommon.LINKID : CmppCommon.PRM_RESERVE, reserve);
	}

	private void addInteger(int length, long value) {
		// This Integer is the protocol parameter type, not java.lang.Integer, which has no
		// setValue. length is the field width taken from a CmppCommon constant.
		Integer item = new Integer(length);
		item.setValue(value);
		body.addParameter(item);
	}

	private void addString(int length, String value) {
		OctetString item = new OctetString(length);
		item.setValue(value == null ? "" : value);
		body.addParameter(item);
	}

	protected static byte[] encode(String content, int msgFmt) {
		return (content == null ? "" : content).getBytes(CMPPBaseMessage.charset(msgFmt));
	}

	public int unpack(byte[] buff, int sz) {
		return 0;
	}
}
