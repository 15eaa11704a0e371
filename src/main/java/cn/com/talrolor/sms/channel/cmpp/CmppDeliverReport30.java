/*
 * Decodes a delivery status report whose destination terminal id is 32 bytes wide, into six fields
 * kept in order in the inherited parameter list. The getters read the fields back by index after
 * unpack. The terminal id is trimmed at the first terminator byte, and getLength gives a fixed
 * total of 71 bytes, which serves as the minimum input size.
 */
package cn.com.talrolor.sms.channel.cmpp;

/**
 * 
 * CMPP_DELIVER状态报告格式
 * 
 * 结构
 * MSG_ID					Octet String[8]					信息标识	
   Stat						Octet String[7]					发送短消息的应答结果 
   Submit_time				Octet String[10]				YYMMDDHHMM（Submit_time）	
   Done_time				Octet String[10]					YYMMDDHHMM（Done_time）	
   Dest_terminal_Id			Octet String[32]				目的终端MSISDN号码（SP发送CMPP_SUBMIT消息的目标终端）	
   SMSC_sequence			Octet String[4]					取自SMSC发送状态报告的消息体中的消息标识
 *
 */
public class CmppDeliverReport30 extends CmppMessageBody{

	/**
	 * Valid only after unpack has run; the indices 0 to 5 follow the order in which unpack adds
	 * the fields.
	 */
	public byte[] getMsgId() {
		return ((CBytes) getParameter(0)).getValue();
	}
	
	public String getStat() {
		return ((OctetString) getParameter(1)).getValue();
	}
	
	public String getSubmitTime() {
		return ((OctetString) getParameter(2)).getValue();
	}
	
	public String getDoneTime() {
		return ((OctetString) getParameter(3)).getValue();
	}
	
	public String getDestTerminalId() {
		return ((OctetString) getParameter(4)).getValue();
	}
	
	public String getSmscSequence() {
		return ((OctetString) getParameter(5)).getValue();
	}
	
	/**
	 * Byte that stops the destination terminal id scan.
	 */
	public byte terminator = 0;
	/**
	 * Returns -1 when sz is under 71; otherwise returns pos, the sum of the fields' lengths.
	 * Before each field is read, the remaining bytes of buff are copied to the front of tmpBuff.
	 */
	public int unpack(byte buff[], int sz) {
		byte[] tmpBuff = new byte[sz];
		int pos = 0;


		if (sz < getLength()) {
			return -1;
		}

		CBytes msgId = new CBytes(8);
		OctetString stat = new OctetString(7);
		OctetString submitTime = new OctetString(10);
		OctetString doneTime = new OctetString(10);
		OctetString destTerminalId = new OctetString(32);
		OctetString smscSequence = new OctetString(4);

		
		System.arraycopy(buff, pos, tmpBuff, 0, sz - pos);
		msgId.unpack(tmpBuff, msgId.getLength());
		pos += msgId.getLength();
		addParameter(msgId);

		System.arraycopy(buff, pos, tmpBuff, 0, sz - pos);
		stat.unpack(tmpBuff, stat.getLength());
		pos += stat.getLength();
		addParameter(stat);

		System.arraycopy(buff, pos, tmpBuff, 0, sz - pos);
		submitTime.unpack(tmpBuff, submitTime.getLength());
		pos += submitTime.getLength();
		addParameter(submitTime);

		System.arraycopy(buff, pos, tmpBuff, 0, sz - pos);
		doneTime.unpack(tmpBuff, doneTime.getLength());
		pos += doneTime.getLength();
		addParameter(doneTime);

		System.arraycopy(buff, pos, tmpBuff, 0, sz - pos);
		byte[] destTerminalId_old = new byte[32];
		int destTerminalId_l = 0;
		// Up to 32 bytes are counted before the first terminator; the field gets that count, while
		// pos advances by destTerminalId.getLength().
		for(int i=0;i<32;i++){
			if(tmpBuff[i] == terminator){
				break;
			}
			destTerminalId_old[i] = tmpBuff[i];
			destTerminalId_l = i + 1;
		}
		byte[] destination_address = new byte[destTerminalId_l];
		System.arraycopy(destTerminalId_old, 0, destination_address, 0, destTerminalId_l);
		destTerminalId.unpack(tmpBuff, destTerminalId_l);
		pos += destTerminalId.getLength();
		addParameter(destTerminalId);

		System.arraycopy(buff, pos, tmpBuff, 0, sz - pos);
		smscSequence.unpack(tmpBuff, smscSequence.getLength());
		pos += smscSequence.getLength();
		addParameter(smscSequence);
		
		return pos;
	}
	/**
	 * 8+7+10+10+32+4 = 71, fixed regardless of the added parameters, so the inherited pack
	 * allocates 71 bytes.
	 */
	public int getLength(){
		return 8+7+10+10+32+4;
	}
	
}
