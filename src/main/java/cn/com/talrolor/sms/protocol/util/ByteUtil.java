/*
 * Static helpers that lay numbers out most significant byte first, and that convert between bytes
 * and hex text. Each method stands alone and keeps no state.
 */
package cn.com.talrolor.sms.protocol.util;

/**
 * Big-endian conversions between numbers, hex text and bytes.
 */
public class ByteUtil {
    /**
     * Masking with 0xFF stops sign extension, so the bytes FF FF FF FE give -2. Bytes offset
     * through offset+3 must exist.
     */
    public static int byte2int(byte[] b, int offset) {
        return ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16)
                | ((b[offset + 2] & 0xFF) << 8) | (b[offset + 3] & 0xFF);
    }

    public static byte[] int2byte(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] short2byte(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * The shift for byte i is 56 - 8i, so b[0] gets the top byte and b[7] the lowest.
     */
    public static byte[] long2byte(long value) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (value >> (56 - i * 8));
        }
        return b;
    }

    /**
     * Two hex digits a byte, either case; an odd last digit is dropped.
     */
    public static byte[] hexStringToByte(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    /**
     * Each byte becomes exactly two lowercase digits, so 0x0A gives "0a". An empty array gives an
     * empty string.
     */
    public static String byteArrayToHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }
}
