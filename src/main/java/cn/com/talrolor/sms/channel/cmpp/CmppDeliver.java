/*
 * Decodes an incoming CMPP deliver message into eleven body parameters and exposes them through
 * index-based getters. unpack checks the header, then walks the body field by field. For each
 * field it moves the unread bytes to the front of a scratch buffer and advances pos by the field's
 * width. The two terminal-number fields are scanned for a terminator byte to size their values,
 * and the content width comes from the length octet before it. The getter indices 0 to 10 follow
 * the order in which unpack adds parameters.
 */
package cn.com.talrolor.sms.channel.cmpp;

public class CmppDeliver extends CmppMessage {
	
	/**
	 * The byte that ends a terminal number inside its 21-octet slot. It is public, so it can be
	 * changed before unpack.
	 */
	public byte terminator = 0;

    public CmppDeliver() {
        super();
        header = new CmppMessageHeader();
        body = new CmppMessageBody();
    }
    
    public byte[] getMsgId(){
    	return ((CBytes) body.getParameter(0)).getValue();
    }
    
    public String getDestId(){
    	return ((OctetString) body.getParameter(1)).getValue();
    }
    
    public String getServiceId(){
    	return ((OctetString) body.getParameter(2)).getValue();
    }
    
    public long getTPPid(){
    	return ((Integer) body.getParameter(3)).getValue();
    }
    
    public long getTPUdhi(){
    	return ((Integer) body.getParameter(4)).getValue();
    }
    
    public long getMsgFmt(){
    	return ((Integer) body.getParameter(5)).getValue();
    }
    
    public String getSrcTerminalId(){
    	return ((OctetString) body.getParameter(6)).getValue();
    }
    
    public long getRegisteredDelivery(){
    	return ((Integer) body.getParameter(7)).getValue();
    }
    
    public long getMessageLength(){
    	return ((Integer) body.getParameter(8)).getValue();
    }

    /**
     * Raw content bytes, sized by the length octet, with no character decoding; getMsgFmt gives
     * the format code.
     */
    public byte[] getMessageContent(){
    	return ((CBytes) body.getParameter(9)).getValue();
    }
    
    public String getReserve(){
    	return ((OctetString) body.getParameter(10)).getValue();
    }
    
    /* (non-Javadoc)
     * @see cn.com.talrolor.sms.channel.cmpp.CmppMessage#unpack(byte[], int)
     */
    @Override
    public int unpack(byte[] buff, int sz) {
        int pos = 0;
        byte[] headBuff = new byte[sz];
        
        if (sz < header.getLength())
            return -1;
        
        // unpack header
        System.arraycopy(buff, pos, headBuff, 0, sz - pos);
        header.unpack(headBuff, header.getLength());
        pos += header.getLength();
        if (header.getCommandId().getValue() != CmppCommon.CMD_DELIVER) {
            return -2;
        }
        
        if (sz < header.getMessageLength().getValue()) { 
            return -1;
        }
        
        // body
        CBytes msgId = new CBytes(CmppCommon.PRM_MSGID);
        OctetString destId = new OctetString(CmppCommon.PRM_DESTTERMINALID);
        OctetString serviceId = new OctetString(CmppCommon.PRM_SERVICEID);
        Integer tpPid = new Integer(CmppCommon.PRM_TPPID);
        Integer tpUdhi = new Integer(CmppCommon.PRM_TPUDHI);
        Integer msgFmt = new Integer(CmppCommon.PRM_MSGFMT);
        // The source terminal reuses the 21-octet destination width.
        OctetString srcTerminalId = new OctetString(CmppCommon.PRM_DESTTERMINALID);
        Integer registeredDelivery = new Integer(CmppCommon.PRM_REGISTEREDDELIVERY);
        Integer messageLength = new Integer(CmppCommon.PRM_MSGLENGTH);
        CBytes messageContent = new CBytes();
        OctetString reserve = new OctetString(CmppCommon.PRM_RESERVE);
        
        // Scratch buffer sized to the body. Every copy below fills it from index 0 with the bytes
        // from pos onward, so each field's unpack sees its own bytes first.
        byte[] bodyBuff = new byte[sz - pos];
        // 消息标识
        System.arraycopy(buff, pos, bodyBuff, 0, sz - pos);
        msgId.unpack(bodyBuff, msgId.getLength());
        pos += msgId.getLength();
        body.addParameter(msgId);
        // 目的号码
        System.arraycopy(buff, pos, bodyBuff, 0, sz - pos);
        byte[] destId_old = new byte[CmppCommon.PRM_DESTTERMINALID];
        int destId_l = 0;
        // Counts the bytes before the first terminator within 21. For slot bytes '1', '3', '8'
        // then 0, destId_l is 3; with no terminator it is 21. destId.unpack receives that count,
        // but pos then advances by destId.getLength(), not by the count.
        for (int i=0; i < CmppCommon.PRM_DESTTERMINALID; i++) {
        	if (bodyBuff[i] == terminator)
        		break;
        	else
        		destId_old[i] = bodyBuff[i];
        	destId_l = i + 1;
        }
        byte[] destination_address = new byte[destId_l];
        System.arraycopy(destId_old, 0, destination_address, 0, destId_l);
        destId.unpack(bodyBuff, destId_l);
        pos += destId.getLength();
        body.addParameter(destId);
        // SP的服务代码
        System.arraycopy(buff, pos, bodyBuff, 0, sz - pos);
        serviceId.unpack(bodyBuff, serviceId.getLength());
        pos += serviceId.getLength();
        body.addParameter(serviceId);
        // GSM协议类型
        System.arraycopy(buff, pos, bodyBuff, 0, sz - pos);
        tpPid.unpack(bodyBuff, tpPid.getLength());
        pos += tpPid.getLength();
        body.addParameter(tpPid);
        // GSM协议类型
        System.arraycopy(buff, pos, bodyBuff, 0, sz - pos);
        tpUdhi.unpack(bodyBuff, tpUdhi.getLength());
        pos += tpUdhi.getLength();
        body.addParameter(tpUdhi);
        // 信息格式
        System.arraycopy(buff, pos, bodyBuff, 0, sz - pos);
        msgFmt.unpack(bodyBuff, msgFmt.getLength());
        pos += msgFmt.getLength();
        body.addParameter(msgFmt);
        // 源终端MSISDN号码
        System.arraycopy(buff, pos, bodyBuff, 0, sz - pos);
        byte[] srcTerminalId_old = new byte[CmppCommon.PRM_DESTTERMINALID];
        int srcTerminalId_l=0;
        // The same terminator scan for the source number sets the count given to its unpack, while
        // pos again advances by the field's reported width.
        for (int i=0; i < CmppCommon.PRM_DESTTERMINALID; i++) {
        	if (bodyBuff[i] == terminator)
        		break;
        	else
        		srcTerminalId_old[i] = bodyBuff[i];
        	srcTerminalId_l = i + 1;
        }
        byte[] srcTerminal_Id = new byte[srcTerminalId_l];
        System.arraycopy(srcTerminalId_old, 0, srcTerminal_Id, 0, srcTerminalId_l);
        srcTerminalId.unpack(bodyBuff, srcTerminalId_l);
        pos += srcTerminalId.getLength();
        body.addParameter(srcTerminalId);
        // 是否要求返回状态确认报告
        System.arraycopy(buff, pos, bodyBuff, 0, sz - pos);
        registeredDelivery.unpack(bodyBuff, registeredDelivery.getLength());
        pos += registeredDelivery.getLength();
        body.addParameter(registeredDelivery);
        // 消息长度
        System.arraycopy(buff, pos, bodyBuff, 0, sz - pos);
        messageLength.unpack(bodyBuff, messageLength.getLength());
        pos += messageLength.getLength();
        body.addParameter(messageLength);
        // The length octet decides how many content bytes follow. A negative value, or one larger
        // than the bytes left after pos, rejects the frame with -1, although parameters 0 to 8
        // have already been added to body.
        long l = messageLength.getValue();
        int len = (int) l;
        if (len < 0 || len > sz - pos) {
            return -1;
        }
        // 消息内容
        System.arraycopy(buff, pos, bodyBuff, 0, len);
        messageContent.unpack(bodyBuff,len);
        // Advances by the declared length, which equals len once the range check has passed.
        pos+=messageLength.getValue();
        body.addParameter(messageContent);
        // 保留字段
        System.arraycopy(buff, pos, bodyBuff, 0, sz - pos);
        // Reserve is the last field, so the returned pos is the total number of octets consumed,
        // header included.
        reserve.unpack(bodyBuff, reserve.getLength());
        pos += reserve.getLength();
        body.addParameter(reserve);
        return pos;
    }

    /**
     * Parses a fixed sample frame as a manual check; the returned status is ignored.
     */
    public static void main(String[] args) {
    	byte[] buff = new byte[]{0, 0, 0, 89, 
    			0, 0, 0, 5, 
    			0, 0, 0, 6, 
    			-106, -82, -73, 64, 83, 62, 29, -123, 
    			49, 48, 54, 57, 48, 48, 54, 55, 0, 0, 
    			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 77, 72, 66, 48, 48, 49, 
    			48, 49, 48, 48, 0, 0, 0, 56, 54, 49, 56, 
    			50, 50, 49, 50, 55, 48, 53, 51, 51, 0, 0, 
    			0, 0, 0, 0, 0, 0, 0, 4, 116, 112, 49, 49, 
    			0, 0, 0, 0, 0, 0, 0, 0};
    	CmppDeliver cmpp = new CmppDeliver();
    	cmpp.unpack(buff, buff.length);
    }

}
