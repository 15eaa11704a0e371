/*
 * Builds the reply to a deliver: a header with the deliver-response command and the caller's
 * sequence id, and a body of the 8-byte message id followed by a 1-byte result. The inherited pack
 * turns it into bytes.
 */
package cn.com.talrolor.sms.channel.cmpp;

/**
 * 当SP收到CMPP_DELIVER时，需要反馈给Peer端该命令的执行结果。
 * 
 * CMPP_DELIVER_RESP内容构成
 * 
 * 内容
 * Msg_Id						Octet String[8]						信息标识
		Result					Unsigned interger[1]				结果
 *
 */
public class CmppDeliverResp extends CmppMessage {

	public CmppDeliverResp(long seq, byte[] msgId, int result) {
		body = new CmppMessageBody();
		header = new CmppMessageHeader();

		header.setCommandId(CmppCommon.CMD_DELIVER_RESP);
		header.setSequenceId(seq);

		CBytes msgIdItem = new CBytes(8);
		msgIdItem.setValue(msgId);
		body.addParameter(msgIdItem);
		Integer resultItem = new Integer(1);
		resultItem.setValue(result);
		body.addParameter(resultItem);
	}
	
	/**
	 * Reads nothing and returns 0.
	 */
	public int unpack(byte [] buff,int sz){
		return 0;
	}
}
