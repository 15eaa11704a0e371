package cn.com.talrolor.sms.protocol.cmpp;

import cn.com.talrolor.sms.protocol.BaseMessage;
import cn.com.talrolor.sms.protocol.util.ByteUtil;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * A CMPP PDU: the 12-byte header (Total_Length, Command_Id, Sequence_Id) and a body that
 * subclasses pack and parse. Also used as is for command ids nobody knows.
 */
public class CMPPBaseMessage implements BaseMessage {
    protected static final Charset ASCII = Charset.forName("ISO-8859-1");

    protected int commandId;
    protected int sequenceNumber;

    public int getCommandId() {
        return commandId;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public byte[] getSequenceBytes() {
        return ByteUtil.int2byte(sequenceNumber);
    }

    public void setSequenceBytes(byte[] sequenceBytes) {
        this.sequenceNumber = ByteUtil.byte2int(sequenceBytes, 0);
    }

    public byte[] toBytes() throws Exception {
        byte[] body = getBody();
        ByteBuffer buf = ByteBuffer.allocate(12 + body.length);
        buf.putInt(12 + body.length).putInt(commandId).putInt(sequenceNumber).put(body);
        return buf.array();
    }

    /** Reads the header, then hands the rest (up to Total_Length) to setBody. */
    public void fromBytes(byte[] bytes) throws Exception {
        int totalLen = Math.min(ByteUtil.byte2int(bytes, 0), bytes.length);
        this.commandId = ByteUtil.byte2int(bytes, 4);
        this.sequenceNumber = ByteUtil.byte2int(bytes, 8);
        setBody(Arrays.copyOfRange(bytes, 12, Math.max(12, totalLen)));
    }

    protected void setBody(byte[] bodyBytes) throws Exception {
    }

    protected byte[] getBody() throws Exception {
        return new byte[0];
    }

    /** The sequence number as the unsigned value the peer sees. */
    protected String sequenceString() {
        return Long.toString(sequenceNumber & 0xFFFFFFFFL);
    }

    /** Writes s (null as "") as ASCII, cut or zero padded to width. */
    protected static void putString(ByteBuffer buf, String s, int width) {
        byte[] b = s == null ? new byte[0] : s.getBytes(ASCII);
        buf.put(Arrays.copyOf(b, width));
    }

    /** Reads width bytes as ASCII, up to the first zero. */
    protected static String getString(ByteBuffer buf, int width) {
        byte[] b = new byte[width];
        buf.get(b);
        int n = 0;
        while (n < width && b[n] != 0) {
            n++;
        }
        return new String(b, 0, n, ASCII);
    }

    /** Writes an unsigned integer of 1 or 4 bytes (the 2.0 / 3.0 widths of Status and Result). */
    protected static void putInt(ByteBuffer buf, int value, int width) {
        if (width == 4) {
            buf.putInt(value);
        } else {
            buf.put((byte) value);
        }
    }

    protected static int getInt(ByteBuffer buf, int width) {
        return width == 4 ? buf.getInt() : buf.get() & 0xFF;
    }

    protected static byte[] getBytes(ByteBuffer buf, int width) {
        byte[] b = new byte[width];
        buf.get(b);
        return b;
    }

    /** The charset of a Msg_Fmt: 8 UCS-2, 15 GBK, anything else ASCII. */
    public static Charset charset(int msgFmt) {
        if (msgFmt == 8) {
            return Charset.forName("UTF-16BE");
        }
        return msgFmt == 15 ? Charset.forName("GBK") : Charset.forName("US-ASCII");
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CMPPBaseMessage:[commandId=0x").append(Integer.toHexString(commandId))
                .append(",sequenceNumber=").append(sequenceString()).append("]");
        return buffer.toString();
    }
}
