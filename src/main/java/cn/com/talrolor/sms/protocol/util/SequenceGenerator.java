/*
 * Builds message sequence numbers for several SMS protocols. Two synchronized counters supply the
 * changing part: nextSequence for most formats and nextMsg for the SMPP string. Each builder mixes
 * its counter with the current time or a given time. All builders except the SMPP one also use a
 * prefix looked up under key sn_prefix: SMGP, SGIP and FCMP take the code of its first character,
 * while CMPP parses it as a decimal short.
 */
package cn.com.talrolor.sms.protocol.util;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SequenceGenerator {
    private static int seqId = 1;
    private static int msgId = 100000;

    public static synchronized int nextSequence() {
        // Counts from 1 to Integer.MAX_VALUE - 1. When seqId reaches MAX_VALUE it restarts at 1,
        // so MAX_VALUE and values below 1 are never returned.
        if (seqId == Integer.MAX_VALUE) {
            seqId = 1;
        }
        return seqId++;
    }

    public static synchronized int nextMsg() {
        // Keeps results within 100000..999999, so the SMPP builder always gets six digits.
        if (msgId > 999999) {
            msgId = 100000;
        }
        return msgId++;
    }

    public static byte[] generatSMGPSequence() {
        // Layout of the 10 bytes: bytes 0-1 hold the prefix character's code, 2-5 the seconds
        // since the epoch, and 6-9 the counter.
        byte[] sn_byte = new byte[10];
        short sn_prefix = (short) SystemMessage.getString("sn_prefix").charAt(0);

        int second = (int) (System.currentTimeMillis() / 1000L);

        int autoInc = nextSequence();

        System.arraycopy(ByteUtil.short2byte(sn_prefix), 0, sn_byte, 0, 2);

        System.arraycopy(ByteUtil.int2byte(second), 0, sn_byte, 2, 4);

        System.arraycopy(ByteUtil.int2byte(autoInc), 0, sn_byte, 6, 4);

        return sn_byte;
    }

    public static byte[] generatCMPPSequence() {
        // Packs 64 bits: month 4, day 5, hour 5, minute 6, second 6, prefix 22, counter 16; for
        // example, month 3 becomes 0011. Through fillZero, a counter above 65535 keeps only its
        // low 16 bits. From month 8 on the top bit is 1, so the long is negative, but its bits are
        // unchanged.
        Calendar c = Calendar.getInstance();
        // MONTH is 0-based, hence +1.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sed = c.get(Calendar.SECOND);

        String month_binStr = fillZero(Integer.toBinaryString(month), 4);
        String day_binStr = fillZero(Integer.toBinaryString(day), 5);
        String hour_binStr = fillZero(Integer.toBinaryString(hour), 5);
        String min_binStr = fillZero(Integer.toBinaryString(min), 6);
        String sed_binStr = fillZero(Integer.toBinaryString(sed), 6);

        short sn_prefix = Short.parseShort(SystemMessage.getString("sn_prefix"));
        String sn_binStr = fillZero(Integer.toBinaryString(sn_prefix), 22);

        int autoInc = nextSequence();
        String autoInc_binStr = fillZero(Integer.toBinaryString(autoInc), 16);

        StringBuffer sb = new StringBuffer();
        sb.append(month_binStr).append(day_binStr).append(hour_binStr)
                .append(min_binStr).append(sed_binStr).append(sn_binStr)
                .append(autoInc_binStr);

        BigInteger bi = new BigInteger(sb.toString(), 2);

        return ByteUtil.long2byte(bi.longValue());
    }

    public static String generatSMPPSequence() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);

        // Despite the variable names, these are decimal strings padded to two digits. For example,
        // 9:05 with counter 100123 gives 0905100123, which parses as 905100123 and is returned as
        // lowercase hex without leading zeros. Values reach 2359999999, above the int range, so a
        // long is used.
        String hour_binStr = fillZero(String.valueOf(hour), 2);
        String min_binStr = fillZero(String.valueOf(min), 2);

        int autoInc = nextMsg();

        StringBuffer sb = new StringBuffer();
        sb.append(hour_binStr).append(min_binStr).append(autoInc);

        long value = Long.parseLong(sb.toString());
        System.out.println(value);

        return Long.toHexString(value);
    }

    public static byte[] generatSGIPSequence() {
        // Same as the SMGP layout, but with the prefix widened to 4 bytes: bytes 0-3 hold the
        // prefix code, 4-7 the epoch seconds, and 8-11 the counter.
        byte[] sn_byte = new byte[12];
        short sn_prefix = (short) SystemMessage.getString("sn_prefix").charAt(0);

        int second = (int) (System.currentTimeMillis() / 1000L);

        int autoInc = nextSequence();

        System.arraycopy(ByteUtil.int2byte(sn_prefix), 0, sn_byte, 0, 4);

        System.arraycopy(ByteUtil.int2byte(second), 0, sn_byte, 4, 4);

        System.arraycopy(ByteUtil.int2byte(autoInc), 0, sn_byte, 8, 4);

        return sn_byte;
    }

    private static SimpleDateFormat FMT_TARGET = new SimpleDateFormat("MMddHHmmss");
    private static SimpleDateFormat FMT_SOURCE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The time is turned into MMddHHmmss read as a decimal int. The largest value, 1231235959,
     * still fits in an int. Synchronized, as the two formats above are shared.
     */
    public static synchronized byte[] generatSGIPSequence(String time) {
        byte[] sn_byte = new byte[12];
        short sn_prefix = (short) SystemMessage.getString("sn_prefix").charAt(0);

        int second = 0;
        // time must match yyyy-MM-dd HH:mm:ss. On any exception the current time is formatted the
        // same way instead, so bad input still yields a sequence.
        try {
            second = Integer.parseInt(FMT_TARGET.format(FMT_SOURCE.parse(time)));
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("根据time生成generatSGIPSequence异常， time=" + time);
            second = Integer.parseInt(FMT_TARGET.format(new Date()));
        }

        int autoInc = nextSequence();

        System.arraycopy(ByteUtil.int2byte(sn_prefix), 0, sn_byte, 0, 4);

        System.arraycopy(ByteUtil.int2byte(second), 0, sn_byte, 4, 4);

        System.arraycopy(ByteUtil.int2byte(autoInc), 0, sn_byte, 8, 4);

        return sn_byte;
    }

    public static String generatFCMPSequence() {
        // The parts are joined with no separator, so the string length varies. For example, prefix
        // A contributes 65, followed by the epoch seconds and then the counter.
        short sn_prefix = (short) SystemMessage.getString("sn_prefix").charAt(0);

        int second = (int) (System.currentTimeMillis() / 1000L);

        int autoInc = nextSequence();

        StringBuffer sb = new StringBuffer();
        sb.append(sn_prefix).append(second).append(autoInc);
        return sb.toString();
    }

    /**
     * Left-pads with zeros up to len, or keeps only the last len characters when the value is
     * longer; for example, 10110 with len 4 gives 0110. Null is returned as it is.
     */
    private static String fillZero(String value, int len) {
        if (value != null) {
            if (value.length() > len) {
                value = value.substring(value.length() - len);
            } else if (value.length() < len) {
                while (value.length() < len) {
                    value = "0" + value;
                }
            }
        }
        return value;
    }

    public static void main(String[] args) {
        System.out.println(generatSMPPSequence());
    }
}
