/*
 * Builds and parses a 64-bit MsgID laid out as bit fields: month 4, day 5, hour 5, minute 6,
 * second 6, a fixed prefix of 1 in 22 bits and a 16-bit sequence, 64 bits in all.
 * generatCMPPSequence writes each field as zero-padded binary text, joins the fields and converts
 * them to eight bytes. hexStringToByte turns hex back into a bit string and reads the first three
 * fields. fillZero sets every field width.
 */
package cmpp;

import cn.com.talrolor.sms.protocol.util.ByteUtil;
import cn.com.talrolor.sms.protocol.util.SequenceGenerator;

import java.math.BigInteger;
import java.util.Calendar;

public class TestMsgID {

    public static void main(String[] args) {

        System.out.println(hexStringToByte("9d4c8380000b5caf"));
    }

    /**
     * 按 月(4位) 日(5位) 时(5位) 分(6位) 秒(6位) 序号前缀(22位) 自增序号(16位) 拼成64位的MsgID
     * @return
     */
    public static byte[] generatCMPPSequence() {
       
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, which fits in 4 bits; day,
        // hour, minute and second likewise fit their widths.
        int month = c.get(Calendar.MONTH)+1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sed = c.get(Calendar.SECOND);

        String month_binStr = fillZero(Integer.toBinaryString(month),4);
        String day_binStr = fillZero(Integer.toBinaryString(day),5);
        System.out.println(day_binStr);
        String hour_binStr = fillZero(Integer.toBinaryString(hour),5);
        String min_binStr = fillZero(Integer.toBinaryString(min),6);
        String sed_binStr = fillZero(Integer.toBinaryString(sed),6);
        short sn_prefix = Short.valueOf("1");
        String sn_binStr = fillZero(Integer.toBinaryString(sn_prefix),22);
        int autoInc = SequenceGenerator.nextSequence();
        // fillZero keeps only the low 16 bits: a sequence of 70000 (17 bits) becomes 70000 - 65536
        // = 4464.
        String autoInc_binStr = fillZero(Integer.toBinaryString(autoInc),16);
        StringBuffer sb = new StringBuffer();
        sb.append(month_binStr).append(day_binStr).append(hour_binStr).append(min_binStr).append(sed_binStr).append(sn_binStr).append(autoInc_binStr);
        System.out.println(sb.toString());

        // Parsed as an unsigned 64-bit value; longValue keeps the same bits, so months 8 to 12,
        // whose top bit is 1, give a negative long.
        BigInteger bi = new BigInteger(sb.toString(),2);

        return ByteUtil.long2byte(bi.longValue());

    }

    /**
     * Left-pads with zeros to len, or keeps the rightmost len characters when the value is longer:
     * ("101", 5) gives "00101" and ("10001", 3) gives "001"; null is returned unchanged.
     */
    private static String fillZero(String value, int len){

        if(value != null) {
            if (value.length() > len) {
                value = value.substring(value.length() - len);
            } else {
                while (value.length() < len) {
                    value = "0" + value;
                }
            }
        }

        return value;

    }


    /**
     * 解析16进制的MsgID，取出月、日、时拼成字符串
     * @param hex
     * @return
     */
    public static String hexStringToByte(String hex) {
        byte[] bb = ByteUtil.hexStringToByte(hex);
        String binstr = byteArrToBinStr(bb);
        System.out.println(binstr);

        // The offsets follow the layout above: bits 0-3 month, 4-8 day, 9-13 hour. Each is padded
        // to two decimal digits, so month bits 0101 become "05".
        String month = binstr.substring(0,4);
        String m = fillZero(Integer.valueOf(month,2).toString(),2);
        System.out.println(m);
        String day = binstr.substring(4,9);
        String d = fillZero(Integer.valueOf(day,2).toString(),2);
        System.out.println(d);

        String hour = binstr.substring(9,14);
        String h = fillZero(Integer.valueOf(hour,2).toString(),2);
        System.out.println(h);

        return m+d+h;

    }

    /**
     * byte数组转换成二进制字符串
     * @param b
     * @return
     */
    public static String byteArrToBinStr(byte[] b) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < b.length; i++) {

            // Masking with 0xFF stops sign extension, so byte -1 becomes 11111111 rather than a
            // negative value; each byte is then padded to 8 digits, so 5 becomes 00000101.
            String binStr = Integer.toString(b[i] & 0xFF, 2);
            String newbinStr = fillZero(binStr,8);
            result.append(newbinStr);
        }
        return result.toString();
    }

}
