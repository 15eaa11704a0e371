/*
 * Decodes an inbound deliver datagram into a header and an ordered list of twelve body fields,
 * which the getters read back by position. unpack checks the header and the declared length, then
 * walks the body with a running offset. For each field it copies the rest of buff to the start of
 * a scratch buffer and lets the field read from index 0. The getters work only after unpack has
 * added the fields; after an early return some indices are missing, and ArrayList.get throws.
 */
package cn.com.talrolor.sms.channel.cmpp;

/**
 * 
 * 当SP向SMG接收短信息时请求SMG将一条短信息发送给SP。
 * 
 * CMPP_DELIVER数据包格式
 * 
 * 内容构成
 *   msg_id								Octet String[8]						信息标识	
		Dest_id								Octet String[21]					目的号码	
		Service_id							Octet String[10]					业务标识	
		TP_pid								Unsigned interger[1]				GSM协议类型	
		TP_udhi								Unsigned interger[1]				GSM协议类型	
		Msg_Fmt								Unsigned interger[1]				信息格式	
		Src_terminal_id						Octet String[32]					源号码
		Src_terminal_type					Unsigned interger[1]				源终端号码类型
		Registered_Delivery					Unsigned interger[1]				是否要求返回状态确认报告
		Msg_Length							Unsigned interger[1]				信息长度	
		Msg_Content							Octet String[Msg_Length]			信息内容	
		Reserve								Octet String[20]					保留
	 * 
 */
public class CmppDeliver30 extends CmppMessage {

	public CmppDeliver30(){
		header = new CmppMessageHeader();
		body = new CmppMessageBody();
	}
	/**
	 * Index 0 is the first field added in unpack; indices 1 to 11 follow the same add order,
	 * ending with the reserve field.
	 */
	public byte[] getMsgId(){
		return ( (CBytes)body.getParameter(0) ).getValue() ;
	}
	public String getDestId() {
		return ( (OctetString)body.getParameter(1) ).getValue() ;
	}
	public String getServiceId() {
		return ( (OctetString)body.getParameter(2) ).getValue() ;
	}
	public long getTPPid() {
		return ( (Integer)body.getParameter(3) ).getValue() ;
	}
	public long getTPUdhi() {
		return ( (Integer)body.getParameter(4) ).getValue() ;
	}
	public long getMsgFmt() {
		return ( (Integer)body.getParameter(5) ).getValue() ;
	}
	public String getSrcTerminalId() {
		return ( (OctetString)body.getParameter(6) ).getValue() ;
	}
	public long getSrcTerminalType() {
		return ( (Integer)body.getParameter(7) ).getValue() ;
	}
	public long getRegisteredDelivery() {
		return ( (Integer)body.getParameter(8) ).getValue() ;
	}
	public long getMessageLength(){
		return ( (Integer)body.getParameter(9) ).getValue() ;
	}
	public byte[] getMessageContent() {
		return ( (CBytes)body.getParameter(10) ).getValue() ;
	}
	public String getReserve() {
		return ( (OctetString)body.getParameter(11) ).getValue() ;
	}
	/**
	 * Byte value that ends the destination and source id scans in unpack; changing this public
	 * field changes where those scans stop.
	 */
	public byte terminator = 0;
	/**
	 * Returns -1 if sz is shorter than the 12-byte header or than the header's declared length, or
	 * if the content length exceeds the bytes left. Returns -2 if the command id is not a deliver.
	 * Otherwise returns the bytes consumed; when each field reports its declared size, a 5-byte
	 * content gives 12 + 97 + 5 = 114.
	 */
	public int unpack(byte buff[], int sz) {
		byte[] headBuff = new byte[sz];
		int pos = 0;

		if (sz < header.getLength()) {
			return -1;
		}

		// parse message header
		System.arraycopy(buff, pos, headBuff, 0, sz - pos);

		header.unpack(headBuff, header.getLength());
		pos += header.getLength();

		// This test comes before the full-length test, so a non-deliver packet gets -2 even when
		// it is shorter than its declared length.
		if (header.getCommandId().getValue() != CmppCommon.CMD_DELIVER) {
			return -2;
		}

		// The header length counts the whole message, the 12 header bytes included, as
		// CmppMessage.pack sets it.
		if (sz < header.getMessageLength().getValue()) {// test datagram size
			return -1;
		}

		CBytes msgId = new CBytes(8);
		OctetString destId = new OctetString(21);
		OctetString serviceId = new OctetString(10);
		// Integer here is this package's field type, which has unpack and setValue, not
		// java.lang.Integer.
		Integer tpPid = new Integer(1);
		Integer tpUdhi = new Integer(1);
		Integer msgFmt = new Integer(1);
		OctetString srcTerminalId = new OctetString(32);
		Integer srcTerminalType = new Integer(1);
		Integer registeredDelivery = new Integer(1);
		Integer messageLength = new Integer(1);
		CBytes messageContent = new CBytes();
		OctetString reserve = new OctetString(20);

		/**BodylLength  = 8+21+10+1+1+1+32+1+1+1+messageLength+20*/
		byte[] bodyBuff = new byte[sz - pos];

		System.arraycopy(buff, pos, bodyBuff, 0, sz - pos);

		msgId.unpack(bodyBuff, msgId.getLength());
		pos += msgId.getLength();
		body.addParameter(msgId);
		
		System.arraycopy(buff, pos, bodyBuff, 0, sz - pos);
		byte[] destId_old = new byte[21];
		int destId_l = 0;
		// Counts the bytes before the first terminator, at most 21; for "13800" followed by zeros
		// the count is 5.
		for(int i=0;i<21;i++){
			if(bodyBuff[i] == terminator){
				break;
			}
			destId_old[i] = bodyBuff[i];
			destId_l = i + 1;
		}
		byte[] destination_address = new byte[destId_l];
		System.arraycopy(destId_old, 0, destination_address, 0, destId_l);
		
		// Only the counted bytes go to the field, but pos advances by destId.getLength(), not by
		// that count.
		destId.unpack(bodyBuff, destId_l);
		pos += destId.getLength();
		body.addParameter(destId);

		System.arraycopy(buff, pos, bodyBuff, 0, sz - pos);
		serviceId.unpack(bodyBuff, serviceId.getLength());
		pos += serviceId.getLength();
		body.addParameter(serviceId);

		System.arraycopy(buff, pos, bodyBuff, 0, sz - pos);
		tpPid.unpack(bodyBuff, tpPid.getLength());
		pos += tpPid.getLength();
		body.addParameter(tpPid);

		System.arraycopy(buff, pos, bodyBuff, 0, sz - pos);
		tpUdhi.unpack(bodyBuff, tpUdhi.getLength());
		pos += tpUdhi.getLength();
		body.addParameter(tpUdhi);

		System.arraycopy(buff, pos, bodyBuff, 0, sz - pos);
		msgFmt.unpack(bodyBuff, msgFmt.getLength());
		pos += msgFmt.getLength();
		body.addParameter(msgFmt);

		System.arraycopy(buff, pos, bodyBuff, 0, sz - pos);
		byte[] srcTerminalId_old = new byte[32];
		int srcTerminalId_l = 0;
		// Same terminator scan as for the destination id, capped at 32 bytes.
		for(int i=0;i<32;i++){
			if(bodyBuff[i] == terminator){
				break;
			}
			srcTerminalId_old[i] = bodyBuff[i];
			srcTerminalId_l = i + 1;
		}
		byte[] srcTerminal_Id = new byte[srcTerminalId_l];
		System.arraycopy(srcTerminalId_old, 0, srcTerminal_Id, 0, srcTerminalId_l);
		srcTerminalId.unpack(bodyBuff, srcTerminalId_l);
		pos += srcTerminalId.getLength();
		body.addParameter(srcTerminalId);

		System.arraycopy(buff, pos, bodyBuff, 0, sz - pos);
		srcTerminalType.unpack(bodyBuff, srcTerminalType.getLength());
		pos += srcTerminalType.getLength();
		body.addParameter(srcTerminalType);

		System.arraycopy(buff, pos, bodyBuff, 0, sz - pos);
		registeredDelivery.unpack(bodyBuff, registeredDelivery.getLength());
		pos += registeredDelivery.getLength();
		body.addParameter(registeredDelivery);

		System.arraycopy(buff, pos, bodyBuff, 0, sz - pos);
		messageLength.unpack(bodyBuff, messageLength.getLength());
		pos += messageLength.getLength();
		body.addParameter(messageLength);

		// The length byte is checked against the bytes left in buff before copying, so an
		// oversized count returns -1 instead of reading past the end; by then ten fields are
		// already in the body.
		long l = messageLength.getValue();
		if (l < 0 || l > sz - pos) {
			return -1;
		}
		int len = (int) l;
		// Copies exactly len bytes, so bytes from earlier copies can remain after index len;
		// messageContent reads only the first len.
		System.arraycopy(buff, pos, bodyBuff, 0, len);
		messageContent.unpack(bodyBuff, len);
		pos += messageLength.getValue();
		body.addParameter(messageContent);

		System.arraycopy(buff, pos, bodyBuff, 0, sz - pos);
		reserve.unpack(bodyBuff, reserve.getLength());
		pos += reserve.getLength();
		body.addParameter(reserve);
		
		return pos;
	}
	/**
	 * Runs unpack over a fixed sample datagram using its full length and discards the result.
	 */
	public static void main(String[] args){
		byte[] buff1 = new byte[]{0, 0, 0, 89, 0, 0, 0, 5, 0, 0, 0, 6, -106, -82, -73, 64, 83, 62, 29, 
				-123, 49, 48, 54, 57, 48, 48, 54, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
				0, 77, 72, 66, 48, 48, 49, 48, 49, 48, 48, 0, 0, 0, 56, 54, 49, 51, 57, 
				48, 48, 48, 48, 48, 48, 48, 48, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
				4, 116, 112, 49, 49, 0, 0, 0, 0, 0, 0, 0, 0};
		CmppDeliver30 cmpp = new CmppDeliver30();
		cmpp.unpack(buff1, buff1.length);
	}
}
