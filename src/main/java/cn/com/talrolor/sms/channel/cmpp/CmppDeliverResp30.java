/*
 * Builds the same deliver reply, except that the result field is 4 bytes wide instead of 1; the
 * message id stays 8 bytes, and seq goes into the header.
 */
package cn.com.talrolor.sms.channel.cmpp;

/**
 * 当SP收到CMPP_DELIVER时，需要反馈给Peer端该命令的执行结果。
 *
 */
public class CmppDeliverResp30 extends CmppMessage {

	public CmppDeliverResp30(long seq, byte[] msgId, int result) {
		body = new CmppMessageBody();
		header = new CmppMessageHeader();

		header.setCommandId(CmppCommon.CMD_DELIVER_RESP);
		header.setSequenceId(seq);

		CBytes msgIdItem = new CBytes(8);
		msgIdItem.setValue(msgId);
		body.addParameter(msgIdItem);
		Integer resultItem = new Integer(4);
		resultItem.setValue(result);
		body.addParameter(resultItem);
	}
	
	public int unpack(byte [] buff,int sz){
		return 0;
	}
}
