/*
 * Holds the fields of an outgoing SUBMIT and packs them in wire order with ByteBuffer; setBody
 * parses the same layout back. Setters fill the values a caller varies, and the rest keep the
 * defaults below: part 1 of 1, a report requested, fee type 01. The three protected widths drive
 * both directions, so changing them resizes every terminal id and adds the type fields. Content is
 * given either as raw bytes or as text encoded with the Msg_Fmt set at that moment.
 */
package cn.com.talrolor.sms.protocol.cmpp;

import java.nio.ByteBuffer;

/**
 * SUBMIT, 2.0 layout. CMPPSubmitMessage30 only changes the three widths below.
 */
public class CMPPSubmitMessage extends CMPPBaseMessage {
    protected int termIdLen = 21;   // Fee_terminal_Id and each Dest_terminal_Id (3.0: 32)
    protected int termTypeLen = 0;  // Fee_terminal_type and Dest_terminal_type (3.0: 1 each)
    protected int reserveLen = 8;   // Reserve (3.0: LinkID 20)

    private byte[] msgId = new byte[8];
    private byte pkTotal = 1;
    private byte pkNumber = 1;
    /**
     * The default of 1 requests a status report for the submit.
     */
    private byte registeredDelivery = 1;
    private byte msgLevel = 0;
    private String serviceId;
    private byte feeUserType = 0;
    private String feeTerminalId = "";
    private byte tpPid = 0;
    private byte tpUdhi = 0;
    private byte msgFmt = 0;
    private String msgSrc;
    private String feeType = "01";
    private String feeCode = "";
    private String valIdTime = "";
    private String atTime = "";
    private String srcId;
    /**
     * Empty by default, which packs DestUsr_tl as 0.
     */
    private String[] destTermIdArray = new String[0];
    private byte[] msgContent = new byte[0];
    private String reserve = "";

    public CMPPSubmitMessage() {
        this.commandId = CMPPConstants.CMPP_SUBMIT;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setMsgSrc(String msgSrc) {
        this.msgSrc = msgSrc;
    }

    public void setDestTermIdArray(String[] destTermIdArray) {
        // Null becomes an empty array, so getBody can count and loop over the ids without checks.
        this.destTermIdArray = destTermIdArray == null ? new String[0] : destTermIdArray;
    }

    public void setMsgFmt(byte msgFmt) {
        this.msgFmt = msgFmt;
    }

    /**
     * Raw content is taken as given, with no encoding; null becomes empty.
     */
    public void setBMsgContent(byte[] msgContent) {
        this.msgContent = msgContent == null ? new byte[0] : msgContent;
    }

    /** Encodes text by the Msg_Fmt set so far: 8 UCS-2, 15 GBK, else ASCII. */
    public void setMsgContent(String msgContent) {
        // Call setMsgFmt first. Text set before it is encoded with the older format, ASCII by
        // default, which turns Chinese characters into '?'.
        this.msgContent = msgContent == null ? new byte[0] : msgContent.getBytes(charset(msgFmt));
    }

    protected byte[] getBody() throws Exception {
        // For one destination in 2.0 this is 8+4+10+1+21+0+3+6+2+6+17+17+21+1+21+0+1+8 = 147 bytes
        // plus the content.
        int len = 8 + 4 + 10 + 1 + termIdLen + termTypeLen + 3 + 6 + 2 + 6 + 17 + 17 + 21 + 1
                + destTermIdArray.length * termIdLen + termTypeLen + 1 + msgContent.length + reserveLen;
        ByteBuffer buf = ByteBuffer.allocate(len);
        // Msg_Id is sent as whatever its 8 bytes hold, zeros by default.
        buf.put(msgId).put(pkTotal).put(pkNumber).put(registeredDelivery).put(msgLevel);
        putString(buf, serviceId, 10);
        buf.put(feeUserType);
        putString(buf, feeTerminalId, termIdLen);
        // Fee_terminal_type is written as zeros; with the 2.0 width of 0 nothing is written.
        buf.put(new byte[termTypeLen]);
        buf.put(tpPid).put(tpUdhi).put(msgFmt);
        putString(buf, msgSrc, 6);
        putString(buf, feeType, 2);
        putString(buf, feeCode, 6);
        putString(buf, valIdTime, 17);
        putString(buf, atTime, 17);
        putString(buf, srcId, 21);
        // DestUsr_tl is a single byte taken from the array length.
        buf.put((byte) destTermIdArray.length);
        for (String dest : destTermIdArray) {
            // Each destination takes exactly termIdLen bytes, zero padded or cut.
            putString(buf, dest, termIdLen);
        }
        // A single zero-filled Dest_terminal_type field follows the whole list of ids.
        buf.put(new byte[termTypeLen]);
        buf.put((byte) msgContent.length).put(msgContent);
        putString(buf, reserve, reserveLen);
        return buf.array();
    }

    protected void setBody(byte[] bodyBytes) throws Exception {
        ByteBuffer buf = ByteBuffer.wrap(bodyBytes);
        msgId = getBytes(buf, 8);
        pkTotal = buf.get();
        pkNumber = buf.get();
        registeredDelivery = buf.get();
        msgLevel = buf.get();
        serviceId = getString(buf, 10);
        feeUserType = buf.get();
        feeTerminalId = getString(buf, termIdLen);
        getBytes(buf, termTypeLen);
        tpPid = buf.get();
        tpUdhi = buf.get();
        msgFmt = buf.get();
        msgSrc = getString(buf, 6);
        feeType = getString(buf, 2);
        feeCode = getString(buf, 6);
        valIdTime = getString(buf, 17);
        atTime = getString(buf, 17);
        srcId = getString(buf, 21);
        // The count byte is read unsigned and sizes the array before the ids are read.
        destTermIdArray = new String[buf.get() & 0xFF];
        for (int i = 0; i < destTermIdArray.length; i++) {
            destTermIdArray[i] = getString(buf, termIdLen);
        }
        getBytes(buf, termTypeLen);
        // The content length byte is read unsigned, 0 to 255.
        msgContent = getBytes(buf, buf.get() & 0xFF);
        reserve = getString(buf, reserveLen);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getClass().getSimpleName()).append(":[sequenceNumber=").append(sequenceString())
                .append(",destTermId=").append(String.join(";", destTermIdArray))
                .append(",srcId=").append(srcId)
                .append(",msgFmt=").append(msgFmt)
                .append(",msgLength=").append(msgContent.length).append("]");
        return buffer.toString();
    }
}
