/*
 * Parses and builds the body of a submit response: an 8-byte message id followed by a result field
 * whose width comes from resultLen. A subclass that changes resultLen in its constructor therefore
 * changes setBody and getBody together. toString shows the id as hex.
 */
package cn.com.talrolor.sms.protocol.cmpp;

import cn.com.talrolor.sms.protocol.util.ByteUtil;

import java.nio.ByteBuffer;

/**
 * SUBMIT_RESP: Msg_Id 8, Result 1 (3.0: 4). Result 0 is success.
 */
public class CMPPSubmitRespMessage extends CMPPBaseMessage {
    /**
     * Sets the width of the result field. The body is 8 + resultLen bytes: 9 at this default, and
     * 12 when a subclass sets it to 4.
     */
    protected int resultLen = 1;
    private byte[] msgId = new byte[8];
    private int result;

    public CMPPSubmitRespMessage() {
        this.commandId = CMPPConstants.CMPP_SUBMIT_RESP;
    }

    protected void setBody(byte[] bodyBytes) throws Exception {
        ByteBuffer buf = ByteBuffer.wrap(bodyBytes);
        msgId = getBytes(buf, 8);
        result = getInt(buf, resultLen);
    }

    protected byte[] getBody() throws Exception {
        ByteBuffer buf = ByteBuffer.allocate(8 + resultLen);
        buf.put(msgId);
        putInt(buf, result, resultLen);
        return buf.array();
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getClass().getSimpleName()).append(":[msgId=").append(ByteUtil.byteArrayToHexString(msgId))
                .append(",result=").append(result)
                .append(",sequenceNumber=").append(sequenceString()).append("]");
        return buffer.toString();
    }
}
