/*
 * Active-test response whose body is one reserve byte, read by setBody and written back unchanged
 * by getBody, so a parsed response serializes to the same body.
 */
package cn.com.talrolor.sms.protocol.cmpp;

public class CMPPActiveTestRespMessage extends CMPPBaseMessage {
    private byte reserve;

    public CMPPActiveTestRespMessage() {
        this.commandId = CMPPConstants.CMPP_ACTIVE_TEST_RESP;
    }

    /**
     * Reads only the first byte, so extra bytes are ignored, and an empty body throws
     * ArrayIndexOutOfBoundsException.
     */
    protected void setBody(byte[] bodyBytes) throws Exception {
        int offset = 0;
        this.reserve = bodyBytes[offset++];
    }

    protected byte[] getBody() throws Exception {
        int len = 1;
        int offset = 0;
        byte[] bodyBytes = new byte[len];
        bodyBytes[offset++] = this.reserve;
        return bodyBytes;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CMPPActiveTestRespMessage:[sequenceNumber=").append(sequenceString()).append("]");
        return buffer.toString();
    }
}
