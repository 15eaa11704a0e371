/*
 * Packs and parses a CMPP DELIVER body with ByteBuffer, field by field in wire order, so getBody
 * and setBody must keep the same order and widths. The three protected widths are read on every
 * call, and changing them switches both directions to another layout. Content is kept as raw bytes
 * and decoded only on demand. It is read as text through charset(msgFmt), or, when
 * Registered_Delivery is nonzero, as a CMPPReportData that uses the same terminal id width.
 */
package cn.com.talrolor.sms.protocol.cmpp;

import cn.com.talrolor.sms.protocol.util.ByteUtil;

import java.nio.ByteBuffer;

/**
 * DELIVER, 2.0 layout. CMPPDeliverMessage30 only changes the three widths below.
 */
public class CMPPDeliverMessage extends CMPPBaseMessage {
    protected int termIdLen = 21;   // Src_terminal_Id and the report's Dest_terminal_Id (3.0: 32)
    protected int termTypeLen = 0;  // Src_terminal_type (3.0: 1)
    protected int reserveLen = 8;   // Reserve (3.0: LinkID 20)

    /**
     * Msg_Id stays as the raw 8 bytes, not a number.
     */
    private byte[] msgId = new byte[8];
    private String destId;
    private String serviceId = "";
    private byte tpPid = 0;
    private byte tpUdhi = 0;
    private byte msgFmt = 0;
    private String srcTermId;
    private int registeredDelivery;
    private byte[] msgContent = new byte[0];
    private String reserve = "";

    public CMPPDeliverMessage() {
        this.commandId = CMPPConstants.CMPP_DELIVER;
    }

    public byte[] getMsgId() {
        return msgId;
    }

    /** Registered_Delivery: 0 a message from a handset, 1 a status report. */
    public int getIsReport() {
        return registeredDelivery;
    }

    public String getSrcTermId() {
        return srcTermId;
    }

    /** Dest_Id, the SP number the handset wrote to. */
    public String getDestTermId() {
        return destId;
    }

    /** The content decoded by Msg_Fmt: 8 UCS-2, 15 GBK, else ASCII. */
    public String getMsgContent() {
        return new String(msgContent, charset(msgFmt));
    }

    /** The status report in the content, or null for a message from a handset. */
    public CMPPReportData getReport() {
        // Any nonzero Registered_Delivery is treated as a report here, not only 1.
        return registeredDelivery == 0 ? null : new CMPPReportData(msgContent, termIdLen);
    }

    protected byte[] getBody() throws Exception {
        // In 2.0 the fixed part is 8+21+10+3+21+0+2+8 = 73 bytes plus the content; with the 3.0
        // widths it is 8+21+10+3+32+1+2+20 = 97.
        int len = 8 + 21 + 10 + 3 + termIdLen + termTypeLen + 2 + msgContent.length + reserveLen;
        ByteBuffer buf = ByteBuffer.allocate(len);
        buf.put(msgId);
        putString(buf, destId, 21);
        putString(buf, serviceId, 10);
        buf.put(tpPid).put(tpUdhi).put(msgFmt);
        putString(buf, srcTermId, termIdLen);
        // Src_terminal_type is written as zeros because no field holds it; a width of 0 writes
        // nothing.
        buf.put(new byte[termTypeLen]);
        // Msg_Length is a single byte taken from the content length, and the content follows it
        // directly.
        buf.put((byte) registeredDelivery).put((byte) msgContent.length).put(msgContent);
        putString(buf, reserve, reserveLen);
        return buf.array();
    }

    protected void setBody(byte[] bodyBytes) throws Exception {
        ByteBuffer buf = ByteBuffer.wrap(bodyBytes);
        msgId = getBytes(buf, 8);
        destId = getString(buf, 21);
        serviceId = getString(buf, 10);
        tpPid = buf.get();
        tpUdhi = buf.get();
        msgFmt = buf.get();
        srcTermId = getString(buf, termIdLen);
        // Skips Src_terminal_type; with the 2.0 width of 0 this reads nothing.
        getBytes(buf, termTypeLen);
        registeredDelivery = buf.get() & 0xFF;
        // The length byte is read unsigned, so 0xA0 means 160 content bytes, not -96.
        msgContent = getBytes(buf, buf.get() & 0xFF);
        // The Reserve or LinkID field must be present in full, or ByteBuffer.get throws
        // BufferUnderflowException.
        reserve = getString(buf, reserveLen);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getClass().getSimpleName()).append(":[sequenceNumber=").append(sequenceString())
                .append(",msgId=").append(ByteUtil.byteArrayToHexString(msgId))
                .append(",destId=").append(destId)
                .append(",srcTermId=").append(srcTermId)
                .append(",isReport=").append(registeredDelivery)
                .append(",msgFmt=").append(msgFmt)
                .append(",msgLength=").append(msgContent.length).append("]");
        return buffer.toString();
    }
}
