/*
 * Carries the acknowledgement of a DELIVER. setMsgId and setStatus fill what getBody writes, and
 * setBody reads the same two fields back. resultLen sets the Result width in both directions
 * through getInt and putInt, so the body is 9 bytes at width 1 and 12 at width 4.
 */
package cn.com.talrolor.sms.protocol.cmpp;

import cn.com.talrolor.sms.protocol.util.ByteUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * DELIVER_RESP: Msg_Id 8 (of the DELIVER), Result 1 (3.0: 4).
 */
public class CMPPDeliverRespMessage extends CMPPBaseMessage {
    protected int resultLen = 1;
    private byte[] msgId = new byte[8];
    private int status;

    public CMPPDeliverRespMessage() {
        this.commandId = CMPPConstants.CMPP_DELIVER_RESP;
    }

    public void setMsgId(byte[] msgId) {
        // Copies into exactly 8 bytes: shorter ids are zero padded, longer ones cut, and null
        // gives eight zeros.
        this.msgId = msgId == null ? new byte[8] : Arrays.copyOf(msgId, 8);
    }

    public void setStatus(byte status) {
        // Masks to 0..255, so (byte) 200 is stored as 200, not -56.
        this.status = status & 0xFF;
    }

    protected void setBody(byte[] bodyBytes) throws Exception {
        ByteBuffer buf = ByteBuffer.wrap(bodyBytes);
        msgId = getBytes(buf, 8);
        status = getInt(buf, resultLen);
    }

    protected byte[] getBody() throws Exception {
        ByteBuffer buf = ByteBuffer.allocate(8 + resultLen);
        buf.put(msgId);
        putInt(buf, status, resultLen);
        return buf.array();
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getClass().getSimpleName()).append(":[msgId=").append(ByteUtil.byteArrayToHexString(msgId))
                .append(",result=").append(status)
                .append(",sequenceNumber=").append(sequenceString()).append("]");
        return buffer.toString();
    }
}
