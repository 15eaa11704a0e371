/*
 * Checks that this package's CMPP message classes and the cmpp.netty codec classes agree byte for
 * byte on the CMPP 2.0 and 3.0 layouts. SUBMITs built by both codecs are read back in checkSubmit
 * at offsets computed from the field widths. DELIVERs are hand-built by deliver() with the same
 * widths, parsed through CMPPConstants.fromBytes and also unpacked by the cmpp.netty classes in
 * unpack20 and unpack30. The CONNECT test recomputes the MD5 authenticator from the encoded
 * timestamp, and a short test holds OctetString to its own field width.
 */
package cn.com.talrolor.sms.protocol.cmpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.talrolor.sms.channel.cmpp.CmppDeliver;
import cn.com.talrolor.sms.channel.cmpp.CmppDeliver30;
import cn.com.talrolor.sms.channel.cmpp.CmppDeliverReport;
import cn.com.talrolor.sms.channel.cmpp.CmppDeliverReport30;
import cn.com.talrolor.sms.channel.cmpp.CmppSubmit;
import cn.com.talrolor.sms.channel.cmpp.CmppSubmit30;
import cn.com.talrolor.sms.channel.cmpp.OctetString;
import cn.com.talrolor.sms.protocol.cmpp30.CMPPDeliverMessage30;
import cn.com.talrolor.sms.protocol.cmpp30.CMPPSubmitMessage30;
import cn.com.talrolor.sms.protocol.util.ByteUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

public class CMPPCodecTest {
    /**
     * Six characters, all in the Basic Multilingual Plane, so UTF-16BE takes 12 bytes; the length
     * checks below rely on that.
     */
    private static final String TEXT = "【测试】你好";

    /**
     * Gives both SUBMIT classes the same values that cmppSubmit passes, so all four encodings can
     * be read against one layout: sequence 7, one destination, Msg_Fmt 8 (UCS-2) and TEXT.
     */
    private static CMPPSubmitMessage submit(CMPPSubmitMessage m) {
        m.setSequenceNumber(7);
        m.setSrcId("10690000");
        m.setServiceId("SVC01");
        m.setMsgSrc("901234");
        m.setDestTermIdArray(new String[]{"13800138000"});
        m.setMsgFmt((byte) 8);
        m.setMsgContent(TEXT);
        return m;
    }

    /** The same SUBMIT through the codec of cmpp.netty, as CMPPConnection2 builds it. */
    private static byte[] cmppSubmit(boolean v30) {
        CmppSubmit m = v30
                ? new CmppSubmit30(0, 1, 1, 1, 0, "SVC01", 2, "", 2, 0, 0, 8, "901234", null, null, "", "",
                "10690000", 1, "13800138000", 0, 0, TEXT, "")
                : new CmppSubmit(0, 1, 1, 1, 0, "SVC01", 2, "", 2, 0, 0, 8, "901234", null, null, "", "",
                "10690000", 1, "13800138000", 0, 0, TEXT, "");
        m.getCmppMessageHeader().setSequenceId(7);
        return m.pack();
    }

    /** Reads a SUBMIT back field by field; w is the terminal id width (21 / 32), t the type width. */
    private static void checkSubmit(byte[] b, int w, int t) {
        byte[] content = TEXT.getBytes(StandardCharsets.UTF_16BE);
        // Header 12, then Msg_Id 8, Pk_total, Pk_number, Registered_Delivery, Msg_level,
        // Service_Id 10 and Fee_UserType make 23; 2.0 gives 12+23+21+0+2 = 58, 3.0 gives
        // 12+23+32+1+2 = 70.
        int fmt = 12 + 23 + w + t + 2;          // after Fee_terminal_Id (and its type), TP_pId, TP_udhi
        // Msg_Fmt 1, Msg_src 6, FeeType 2, FeeCode 6, ValId_Time 17 and At_Time 17 lead to Src_Id:
        // 107 for 2.0, 119 for 3.0.
        int src = fmt + 1 + 6 + 2 + 6 + 17 + 17;
        // Src_Id 21, DestUsr_tl 1 and one destination of width w plus its type byte put Msg_Length
        // at 150 for 2.0 and 174 for 3.0.
        int msgLen = src + 21 + 1 + w + t;
        // Total_Length, Command_Id 4 (SUBMIT) and Sequence_Id 7 fill the 12-byte header.
        assertEquals(b.length, ByteUtil.byte2int(b, 0));
        assertEquals(4, ByteUtil.byte2int(b, 4));
        assertEquals(7, ByteUtil.byte2int(b, 8));
        // Offset 20 comes right after the header and the 8-byte Msg_Id.
        assertEquals(1, b[20]);                 // Pk_total
        assertEquals(1, b[22]);                 // Registered_Delivery
        assertEquals("SVC01", str(b, 24, 10));
        assertEquals(0, b[fmt - 1]);            // TP_udhi
        assertEquals(8, b[fmt]);
        assertEquals("901234", str(b, fmt + 1, 6));
        assertEquals("10690000", str(b, src, 21));
        assertEquals(1, b[src + 21]);           // DestUsr_tl
        assertEquals("13800138000", str(b, src + 22, w));
        // Masked so the length byte is read unsigned.
        assertEquals(content.length, b[msgLen] & 0xFF);
        assertArrayEquals(content, Arrays.copyOfRange(b, msgLen + 1, msgLen + 1 + content.length));
        // The tail is the 8-byte Reserve in 2.0 and the 20-byte LinkID in 3.0, and the PDU must
        // end exactly there: 150+1+12+8 = 171 for 2.0.
        assertEquals(b.length, msgLen + 1 + content.length + (t == 0 ? 8 : 20));
    }

    @Test
    public void submit20And30() throws Exception {
        byte[] b20 = submit(new CMPPSubmitMessage()).toBytes();
        byte[] b30 = submit(new CMPPSubmitMessage30()).toBytes();
        checkSubmit(b20, 21, 0);
        checkSubmit(b30, 32, 1);
        checkSubmit(cmppSubmit(false), 21, 0);
        checkSubmit(cmppSubmit(true), 32, 1);
        // 12 header bytes + 147 fixed body bytes + 12 content bytes = 171.
        assertEquals(12 + 147 + TEXT.length() * 2, b20.length);
        // 3.0 widens Fee_terminal_Id by 11, adds Fee_terminal_type, widens the one
        // Dest_terminal_Id by 11, adds Dest_terminal_type and widens the tail from 8 to 20: 36
        // bytes in all.
        assertEquals(11 + 1 + 11 + 1 + 12, b30.length - b20.length);
    }

    @Test
    public void deliver20And30() throws Exception {
        // 48 is 0x30, the 3.0 version byte; fromBytes is expected to return the 3.0 class only for
        // it.
        for (int version : new int[]{0x20, 48}) {
            int w = version == 48 ? 32 : 21;
            // The status report body is Msg_Id 8, Stat 7, Submit_time 10, Done_time 10,
            // Dest_terminal_Id w and SMSC_sequence 4: 60 bytes for 2.0, 71 for 3.0.
            byte[] report = ByteBuffer.allocate(8 + 7 + 10 + 10 + w + 4).putLong(0x1122334455667788L)
                    .put(ascii("DELIVRD", 7)).put(ascii("2412171910", 10)).put(ascii("2412171911", 10))
                    .put(ascii("13800138000", w)).putInt(9).array();
            // Registered_Delivery 1 marks this DELIVER as a status report carried in Msg_Content.
            byte[] pdu = deliver(w, 1, (byte) 0, report);
            CMPPDeliverMessage d = (CMPPDeliverMessage) CMPPConstants.fromBytes(pdu, version);
            assertEquals(version == 48, d instanceof CMPPDeliverMessage30);
            assertEquals(1, d.getIsReport());
            assertEquals("DELIVRD", d.getReport().getStat());
            assertEquals("13800138000", d.getReport().getDestTermId());
            byte[] content = version == 48 ? unpack30(pdu) : unpack20(pdu);
            if (version == 48) {
                CmppDeliverReport30 r = new CmppDeliverReport30();
                // The report parser must consume exactly the report's bytes, so a wrong field
                // width fails here as well as in the values.
                assertEquals(report.length, r.unpack(content, content.length));
                assertEquals("DELIVRD" + "13800138000", r.getStat() + r.getDestTerminalId());
            } else {
                CmppDeliverReport r = new CmppDeliverReport();
                assertEquals(report.length, r.unpack(content, content.length));
                assertEquals("DELIVRD" + "13800138000", r.getStat() + r.getDestTerminalId());
            }

            // Four characters, 8 bytes in UTF-16BE, sent as an ordinary MO with Msg_Fmt 8.
            byte[] mo = "回复TD".getBytes(StandardCharsets.UTF_16BE);
            pdu = deliver(w, 0, (byte) 8, mo);
            d = (CMPPDeliverMessage) CMPPConstants.fromBytes(pdu, version);
            assertEquals(version == 48, d instanceof CMPPDeliverMessage30);
            assertEquals(0, d.getIsReport());
            assertEquals("13800138000", d.getSrcTermId());
            assertEquals("1069000001", d.getDestTermId());
            assertEquals("回复TD", d.getMsgContent());
            assertNull(d.getReport());
            assertArrayEquals(mo, version == 48 ? unpack30(pdu) : unpack20(pdu));
        }
    }

    @Test
    public void octetStringDecodesOnlyItsFieldInItsCharset() throws Exception {
        OctetString field = new OctetString(4, "GBK");
        field.unpack("你好12".getBytes("GBK"), field.getLength());
        assertEquals("你好", field.getValue());
    }

    @Test
    public void connectAuthenticator() throws Exception {
        // CONNECT is 12 header + Source_Addr 6 + AuthenticatorSource 16 + Version 1 + Timestamp 4
        // = 39 bytes, so Version sits at 34 and Timestamp at 35.
        byte[] b = new CMPPLoginMessage("901234", "secret", (byte) 0x20).toBytes();
        assertEquals(39, b.length);
        assertEquals(1, ByteUtil.byte2int(b, 4));
        assertEquals(0x20, b[34]);
        // The timestamp travels as an int such as 305060708, so %010d restores the month's leading
        // zero: 0305060708.
        String ts = String.format("%010d", ByteUtil.byte2int(b, 35));
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update("901234".getBytes(StandardCharsets.US_ASCII));
        // AuthenticatorSource is the MD5 of Source_Addr, nine zero bytes, the secret and the
        // 10-digit timestamp, stored at offsets 18 to 33.
        md5.update(new byte[9]);
        md5.update("secret".getBytes(StandardCharsets.US_ASCII));
        md5.update(ts.getBytes(StandardCharsets.US_ASCII));
        assertArrayEquals(md5.digest(), Arrays.copyOfRange(b, 18, 34));
        // Requires the timestamp to be MMDDHHMMSS with a real month.
        assertTrue(ts.matches("(0[1-9]|1[0-2])\\d{8}"));
    }

    /** Unpacks a 2.0 DELIVER with CmppDeliver, checks its fields and returns the content. */
    private static byte[] unpack20(byte[] pdu) {
        CmppDeliver d = new CmppDeliver();
        assertEquals(pdu.length, d.unpack(pdu, pdu.length));
        assertEquals("1069000001", d.getDestId());
        assertEquals("13800138000", d.getSrcTerminalId());
        // Returns the content for a report or a UCS-2 MO, the two cases this test builds;
        // otherwise null.
        return d.getRegisteredDelivery() == 1 || d.getMsgFmt() == 8 ? d.getMessageContent() : null;
    }

    private static byte[] unpack30(byte[] pdu) {
        CmppDeliver30 d = new CmppDeliver30();
        assertEquals(pdu.length, d.unpack(pdu, pdu.length));
        assertEquals("1069000001", d.getDestId());
        assertEquals("13800138000", d.getSrcTerminalId());
        return d.getRegisteredDelivery() == 1 || d.getMsgFmt() == 8 ? d.getMessageContent() : null;
    }

    /** A raw DELIVER PDU from 13800138000 to 1069000001 (w 32: the 3.0 layout). */
    private static byte[] deliver(int w, int isReport, byte fmt, byte[] content) {
        // t is the 3.0 Src_terminal_type byte; reserve is the 2.0 Reserve (8) or the 3.0 LinkID
        // (20).
        int t = w == 32 ? 1 : 0, reserve = w == 32 ? 20 : 8;
        // For the 2.0 report: 12+8+21+10+3+21+0+2+60+8 = 145.
        int len = 12 + 8 + 21 + 10 + 3 + w + t + 2 + content.length + reserve;
        // Command_Id 5 is DELIVER and Msg_Id stays zero. The three bytes are TP_pid, TP_udhi and
        // Msg_Fmt. Padding the source id to w + t leaves the 3.0 type byte at 0. The tail is never
        // written, so it keeps allocate's zeros.
        return ByteBuffer.allocate(len).putInt(len).putInt(5).putInt(3).putLong(0)
                .put(ascii("1069000001", 21)).put(ascii("SVC01", 10)).put(new byte[]{0, 0, fmt})
                .put(ascii("13800138000", w + t)).put((byte) isReport).put((byte) content.length)
                .put(content).array();
    }

    /**
     * Truncates or zero-pads to the fixed field width.
     */
    private static byte[] ascii(String s, int width) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.US_ASCII), width);
    }

    private static String str(byte[] b, int off, int len) {
        // Drops the zero padding so fixed-width fields compare with plain strings.
        return new String(b, off, len, StandardCharsets.US_ASCII).replace("\0", "");
    }
}
