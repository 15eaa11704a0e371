/*
 * Parses the CONNECT_RESP that CMPPApi.connect waits for, and getStatus is the value callers
 * check. statusLen sets the Status width for both setBody and getBody. The 2.0 body is therefore 1
 * + 16 + 1 = 18 bytes, and a 4-byte Status makes it 21.
 */
package cn.com.talrolor.sms.protocol.cmpp;

import java.nio.ByteBuffer;

/**
 * CONNECT_RESP: Status 1 (3.0: 4), AuthenticatorISMG 16, Version 1.
 */
public class CMPPLoginRespMessage extends CMPPBaseMessage {
    protected int statusLen = 1;
    private int status;
    private byte[] authenticatorISMG = new byte[16];
    private byte version;

    public CMPPLoginRespMessage() {
        this.commandId = CMPPConstants.CMPP_LOGIN_RESP;
    }

    /** 0 success, 2 bad source address, 3 authentication error, 4 version too high. */
    public int getStatus() {
        return status;
    }

    protected void setBody(byte[] bodyBytes) throws Exception {
        ByteBuffer buf = ByteBuffer.wrap(bodyBytes);
        // A 1-byte Status is read unsigned, 0 to 255.
        status = getInt(buf, statusLen);
        authenticatorISMG = getBytes(buf, 16);
        version = buf.get();
    }

    protected byte[] getBody() throws Exception {
        ByteBuffer buf = ByteBuffer.allocate(statusLen + 17);
        putInt(buf, status, statusLen);
        buf.put(authenticatorISMG).put(version);
        return buf.array();
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getClass().getSimpleName()).append(":[sequenceNumber=").append(sequenceString())
                .append(",status=").append(status)
                .append(",version=0x").append(Integer.toHexString(version & 0xFF)).append("]");
        return buffer.toString();
    }
}
