/*
 * Builds the CONNECT request. The constructor captures the client id, secret, version and
 * timestamp, and getBody computes the MD5 authenticator from them just before packing 27 bytes. A
 * message parsed through setBody fills only the received fields and leaves password null. Packing
 * such a message again therefore resends the received authenticator instead of computing one.
 */
package cn.com.talrolor.sms.protocol.cmpp;

import cn.com.talrolor.sms.channel.cmpp.MD5Encrypt;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * CONNECT: Source_Addr 6, AuthenticatorSource 16, Version 1, Timestamp 4.
 */
public class CMPPLoginMessage extends CMPPBaseMessage {
    private String clientId;
    private String password;
    private byte[] authenticator;
    private byte version;
    private int timestamp;

    public CMPPLoginMessage() {
        this.commandId = CMPPConstants.CMPP_LOGIN;
    }

    /** Login of clientId with the shared secret password, stamped with the current MMddHHmmss. */
    public CMPPLoginMessage(String clientId, String password, byte version) {
        this();
        this.clientId = clientId == null ? "" : clientId;
        this.password = password == null ? "" : password;
        this.version = version;
        // The MMddHHmmss text parses to an int that drops the leading zero for months 01 to 09;
        // getBody and toString restore it with %010d.
        this.timestamp = Integer.parseInt(new SimpleDateFormat("MMddHHmmss").format(new Date()));
    }

    protected byte[] getBody() throws Exception {
        // The authenticator is recomputed on every pack, so it matches the timestamp being sent.
        if (password != null) {
            // MD5(Source_Addr + 9 zero bytes + secret + timestamp text with its leading zero)
            authenticator = MD5Encrypt.encode2(clientId + "\0\0\0\0\0\0\0\0\0" + password
                    + String.format("%010d", timestamp));
        }
        // 6 + 16 + 1 + 4 = 27 bytes.
        ByteBuffer buf = ByteBuffer.allocate(27);
        putString(buf, clientId, 6);
        buf.put(authenticator == null ? new byte[16] : authenticator);
        // The timestamp is sent as a 4-byte big-endian integer holding the number, not its text.
        buf.put(version).putInt(timestamp);
        return buf.array();
    }

    protected void setBody(byte[] bodyBytes) throws Exception {
        ByteBuffer buf = ByteBuffer.wrap(bodyBytes);
        clientId = getString(buf, 6);
        authenticator = getBytes(buf, 16);
        version = buf.get();
        timestamp = buf.getInt();
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CMPPLoginMessage:[sequenceNumber=").append(sequenceString())
                .append(",clientId=").append(clientId)
                .append(",version=0x").append(Integer.toHexString(version & 0xFF))
                .append(",timestamp=").append(String.format("%010d", timestamp)).append("]");
        return buffer.toString();
    }
}
