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

		CBytes p1 = new CBytes(8);
		p1.setValue(msgId);
		body.addParameter(p1);
		Integer p3 = new Integer(4);
		p3.setValue(result);
		body.addParameter(p3);
	}
	
	public int unpack(byte [] buff,int sz){
		return 0;
	}
}
