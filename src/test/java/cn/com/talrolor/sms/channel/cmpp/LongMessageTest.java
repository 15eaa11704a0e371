/*
 * Tests the long-message splitters (the two SPLongMsgTool classes and SPInterLongMsgTool) and
 * SPWapPushMsgTool by rejoining their parts and checking each part's header. It also checks the
 * lines printed by several tool mains. checkTool applies the same split, split-with-sign and count
 * checks to any tool passed as method references, and join returns the rejoined text that they
 * compare.
 */
package cn.com.talrolor.sms.channel.cmpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import org.junit.Test;

public class LongMessageTest {

    /**
     * At 134 text bytes per part, 264 bytes need (264 + 133) / 134 = 2 parts.
     */
    private static final String CN_TEXT = repeat("长短信测试内容", 18) + "结尾测试文字"; // 264 bytes in UCS-2

    @Test
    public void channelLongMsgToolSplitsTextAndSign() throws Exception {
        checkTool("UTF-16BE", CN_TEXT, "【签名】",
                SPLongMsgTool::getMsgContent, SPLongMsgTool::getMsgContent, SPLongMsgTool::getMsgCount);
    }

    @Test
    public void cmppLongMsgToolSplitsTextAndSign() throws Exception {
        checkTool("UTF-16BE", CN_TEXT, "【签名】", cmpp.SPLongMsgTool::getMsgContent,
                cmpp.SPLongMsgTool::getMsgContent, cmpp.SPLongMsgTool::getMsgCount);
    }

    @Test
    public void interLongMsgToolSplitsAsciiTextAndSign() throws Exception {
        // 25 bytes times 10 plus 14 gives 264 ASCII bytes, so two parts, as with the Chinese text.
        checkTool("US-ASCII", repeat("Long message 0123456789. ", 10) + "end of message", "[SIGN]",
                SPInterLongMsgTool::getMsgContent, SPInterLongMsgTool::getMsgContent,
                SPInterLongMsgTool::getMsgCount);
        // With a reference given by the caller, every part carries it mod 255.
        byte[][] parts = SPInterLongMsgTool.getMsgContent(repeat("x", 300), 300);
        assertArrayEquals(repeat("x", 300).getBytes("US-ASCII"), join(parts));
        // 300 - 255 = 45, found at byte 3 of the header.
        assertEquals(45, parts[0][3]);
    }

    @Test
    public void wapPushPartsCarryHeaderSequenceAndPayload() throws Exception {
        String url = "http://wap.example.com/news?id=12345";
        String text = repeat("WAP推送消息", 15);
        byte[][] parts = SPWapPushMsgTool.getMsgContent(url, text);
        assertEquals(3, parts.length);
        assertEquals(parts.length, SPWapPushMsgTool.getMsgCount(url, text));
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (int i = 0; i < parts.length; i++) {
            byte[] p = parts[i];
            // Each part begins with 12 header bytes. Index 9 holds a sequence byte shared by every
            // part of one message, followed by the total and the 1-based part number.
            assertArrayEquals(new byte[] {0x0B, 0x05, 0x04, 0x0B, (byte) 0x84, 0x23, (byte) 0xF0, 0x00, 0x03,
                    parts[0][9], (byte) parts.length, (byte) (i + 1)}, Arrays.copyOf(p, 12));
            if (i < parts.length - 1) {
                assertEquals(140, p.length);
            }
            payload.write(p, 12, p.length - 12);
        }
        byte[] urlBytes = "wap.example.com/news?id=12345".getBytes("UTF-8");
        byte[] textBytes = text.getBytes("UTF-8");
        assertEquals(23 + urlBytes.length + textBytes.length, payload.size());
        String joined = new String(payload.toByteArray(), "ISO-8859-1");
        assertTrue(joined.contains(new String(urlBytes, "ISO-8859-1")));
        assertTrue(joined.contains(new String(textBytes, "ISO-8859-1")));
        assertFalse(joined.contains("http://"));
        // The next message takes the next sequence byte.
        assertEquals((byte) (parts[0][9] + 1), SPWapPushMsgTool.getMsgContent(url, "x")[0][9]);
        // A payload of exactly one part's 128 bytes gives one part, not an empty second one.
        assertEquals(1, SPWapPushMsgTool.getMsgContent("", repeat("x", 105)).length);
        assertEquals(1, SPWapPushMsgTool.getMsgCount("", repeat("x", 105)));
    }

    @Test
    public void mainsRunToTheirEnd() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            cmpp.SPLongMsgTool.main(new String[0]);
            SPInterLongMsgTool.main(new String[0]);
            CmppDeliver.main(new String[0]);
            CmppDeliver30.main(new String[0]);
            CmppSequenceGen.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // Splits on either line ending. The first three lines must be 2, 2 and 139, and a fourth
        // and last line must be 1 followed by digits.
        String[] lines = out.toString().trim().split("\\r?\\n");
        assertEquals(Arrays.asList("2", "2", "139"), Arrays.asList(lines).subList(0, 3));
        assertTrue(lines[3], lines.length == 4 && lines[3].matches("1\\d+"));
    }

    /**
     * Checks a tool against text (more than one part), text+sign, and the one-part limit of 134
     * bytes of text.
     */
    private static void checkTool(String charset, String text, String sign, Function<String, byte[][]> split,
            BiFunction<String, String, byte[][]> splitSigned, ToIntFunction<String> count) throws Exception {
        byte[] plain = text.getBytes(charset);
        byte[][] parts = split.apply(text);
        assertArrayEquals(plain, join(parts));
        // The expected count is the ceiling of length / 134, so 264 bytes give 2.
        assertEquals((plain.length + 133) / 134, parts.length);
        assertEquals(parts.length, count.applyAsInt(text));

        byte[] signed = (text + sign).getBytes(charset);
        byte[][] signedParts = splitSigned.apply(text, sign);
        assertTrue("the sign should take one more part", signedParts.length > parts.length);
        assertArrayEquals("text and sign", signed, join(signedParts));

        // Fills exactly 134 bytes: 134 characters in US-ASCII or 67 in UTF-16BE. That gives one
        // full 140-byte part, and one more character spills into a second part.
        String full = repeat("a", 134 / "a".getBytes(charset).length);
        assertEquals(1, split.apply(full).length);
        assertEquals(140, split.apply(full)[0].length);
        assertEquals(1, count.applyAsInt(full));
        assertEquals(2, split.apply(full + "a").length);
        assertEquals(2, count.applyAsInt(full + "a"));
    }

    /** Checks the header 05 00 03 ref total number of each part and returns the text re-joined. */
    private static byte[] join(byte[][] parts) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int i = 0; i < parts.length; i++) {
            byte[] p = parts[i];
            // The reference is read from the first part, so every part must share it. Part numbers
            // start at 1, and every part except the last must be full at 140 bytes.
            assertArrayEquals(new byte[] {5, 0, 3, parts[0][3], (byte) parts.length, (byte) (i + 1)},
                    Arrays.copyOf(p, 6));
            if (i < parts.length - 1) {
                assertEquals(140, p.length);
            }
            text.write(p, 6, p.length - 6);
        }
        return text.toByteArray();
    }

    private static String repeat(String s, int times) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < times; i++) {
            sb.append(s);
        }
        return sb.toString();
    }
}
