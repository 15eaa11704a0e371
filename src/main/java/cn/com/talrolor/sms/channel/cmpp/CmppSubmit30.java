/*
 * Produces the 3.0 layout by calling the protected CmppSubmit constructor with v30 true. The last
 * argument fills LinkID instead of Reserve.
 */
package cn.com.talrolor.sms.channel.cmpp;

/**
 * CMPP_SUBMIT in the 3.0 layout: 32-byte terminal ids each followed by its type byte, and a
 * 20-byte LinkID in place of Reserve.
 */
public class CmppSubmit30 extends CmppSubmit {

	public CmppSubmit30(long msgId, int pkTotal, int pkNumber, int registeredDelivery, int msgLevel,
			String serviceId, int feeUserType, String feeTerminalId, int feeTerminalType, int tpPid,
			int tpUdhi, int msgFmt, String msgSrc, String feeType, String feeCode, String validTime,
			String atTime, String srcId, int destUsrTl, String destTerminalId, int destTerminalType,
			int msgLength, byte[] content, String linkId) {
		// msgLength is not passed on; the parent writes the length of content instead.
		super(true, msgId, pkTotal, pkNumber, registeredDelivery, msgLevel, serviceId, feeUserType,
				feeTerminalId, feeTerminalType, tpPid, tpUdhi, msgFmt, msgSrc, feeType, feeCode,
				validTime, atTime, srcId, destUsrTl, destTerminalId, destTerminalType, content, linkId);
	}

	public CmppSubmit30(long msgId, int pkTotal, int pkNumber, int registeredDelivery, int msgLevel,
			String serviceId, int feeUserType, String feeTerminalId, int feeTerminalType, int tpPid,
			int tpUdhi, int msgFmt, String msgSrc, String feeType, String feeCode, String validTime,
			String atTime, String srcId, int destUsrTl, String destTerminalId, int destTerminalType,
			int msgLength, String content, String linkId) {
		// Text goes through the same CmppSubmit.encode with msgFmt as on the 2.0 path, so the
		// charset choice matches and null text yields empty content.
		this(msgId, pkTotal, pkNumber, registeredDelivery, msgLevel, serviceId, feeUserType,
				feeTerminalId, feeTerminalType, tpPid, tpUdhi, msgFmt, msgSrc, feeType, feeCode,
				validTime, atTime, srcId, destUsrTl, destTerminalId, destTerminalType, msgLength,
				encode(content, msgFmt), linkId);
	}
}
