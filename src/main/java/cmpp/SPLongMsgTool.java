/*
 * Splits a text into CMPP long-message parts. The text is encoded as big-endian UCS2 and cut into
 * 134-byte slices. Each slice is prefixed with a 6-byte header: three fixed bytes, a random
 * reference byte, the part count and the 1-based part number. The two getMsgContent overloads
 * compute the count in the shared static msgCount, let combinMsgContent fill the parts, and then
 * reset the count with realese; they are synchronized because that counter is shared. getMsgCount
 * repeats the count formula with a local variable.
 */
package cmpp;

import cn.com.talrolor.sms.channel.cmpp.SpvMessageUtility;

import java.io.UnsupportedEncodingException;

public class SPLongMsgTool {
    /**
     * Copied to the start of every part; its length plus one byte each for reference, count and
     * index gives BASIC_LENGTH of 6.
     */
    private static byte[] LONG_MESSAGE_HEADER = {0x05,0x00,0x03};//标示长短信的头部分
    private static int BASIC_LENGTH = LONG_MESSAGE_HEADER.length+3 ; //短信基本头部的长度
    /**
     * Shared between calls; it must be 1 on entry to getMsgContent, and realese restores it after
     * each use.
     */
    private static byte msgCount = 1;//短信总条数
    private static int MAX_MSG_LENGTH = 140;  //每条短信的最大字节数
    /**
     * 将变长短信包装成标准的长短信格式，符合cmpp协议
     * @param content
     * @return
     */

    public static synchronized  byte[][] getMsgContent(String content){
        byte[] text_ = UCS2Encoding(content);
        // One part per 134 payload bytes: 134 bytes gives 1 + 133/134 = 1 part, and 300 bytes
        // gives 1 + 299/134 = 3. An empty string gives 1 + (-1)/134 = 1, since Java division
        // truncates toward zero; a null content fails here with a NullPointerException.
        msgCount += (text_.length-1)/(MAX_MSG_LENGTH-BASIC_LENGTH); //得到共有多少条这样的短信

        // Rows start at the full 140 bytes; combinMsgContent gives the last part a shorter row
        // when its slice is short.
        byte[][] msgContent = new byte[msgCount][MAX_MSG_LENGTH];
        msgContent = combinMsgContent(msgContent,text_);
        realese();
        return msgContent;
    }

    /**
     * 短信加入签名的合并
     * @param content
     * @param sign
     * @return
     */
    public static synchronized byte[][] getMsgContent(String content,String sign){
        // The signature bytes are appended after the content, so the count and the slicing below
        // cover both together.
        byte[] text_ = UCS2Encoding(content);
        byte[] sign_ = UCS2Encoding(sign);
        byte[] new_text_= new byte[text_.length+sign_.length];
        System.arraycopy(text_, 0, new_text_, 0, text_.length);
        System.arraycopy(sign_, 0, new_text_, text_.length, sign_.length);
        msgCount += (new_text_.length-1)/(MAX_MSG_LENGTH-BASIC_LENGTH); //得到共有多少条这样的短信
        byte[][] msgContent = new byte[msgCount][MAX_MSG_LENGTH];
        msgContent = combinMsgContent(msgContent,new_text_);
        realese();
        return msgContent;
    }



    /**
     * 根据长短信的类型，将所有的单条短信包装进数组
     * @param msgContent
     * @param text
     * @return
     */
    public static byte[][] combinMsgContent(byte[][] msgContent,byte[] text){
        int splitLength = MAX_MSG_LENGTH-BASIC_LENGTH;//拆分的长度，每行剪掉长短信头
        int allLength = text.length;       //获取需要编码字符串的总长度
        int lang = 0;                     //需要截段的长度，因为每行的字符比较长，需要一行行分开截取
        int begin = 0;                    //獲取开始的位置
        // One reference byte per call, shared by every part of this message; Math.random()*0xff
        // gives 0 to 254 before the cast.
        byte[] msgId = { (byte) (Math.random() * 0xff) };
        for (int i = 0; i < msgContent.length; i++) {
            // Slice i starts at i*134: with 300 bytes the slices begin at 0, 134 and 268, and the
            // last holds 32 bytes in a 38-byte row.
            begin = i*(splitLength);

            if( (begin+splitLength) > allLength ){
                lang = allLength - begin;
                msgContent[i] = new byte[lang + BASIC_LENGTH];   //最后一条不满一行时只截取剩余的部分
            }else {
                lang = splitLength;
            }
            System.arraycopy(LONG_MESSAGE_HEADER, 0, msgContent[i], 0,
                    LONG_MESSAGE_HEADER.length);
            System.arraycopy(msgId, 0, msgContent[i], LONG_MESSAGE_HEADER.length,
                    1);
            // Byte 4 holds the total part count and byte 5 the 1-based index, each one byte from
            // SpvMessageUtility.intToBytes.
            System.arraycopy(SpvMessageUtility.intToBytes(msgContent.length, 1), 0,
                    msgContent[i], LONG_MESSAGE_HEADER.length + 1, 1);
            System.arraycopy(SpvMessageUtility.intToBytes(i + 1, 1), 0,
                    msgContent[i], LONG_MESSAGE_HEADER.length + 2, 1);

            // The payload starts after the 6 header bytes; when the length is an exact multiple of
            // 134, every row keeps its full 140 bytes.
            System.arraycopy(text, begin,
                    msgContent[i], LONG_MESSAGE_HEADER.length + 3, lang);
        }

        return msgContent;
    }

    // 转换成GBK
    private static byte[] GBKEncoding(String str) {
        byte[] result = null;
        if (null != str) {
            try {
                result = str.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // 转换成Unicode UCS2
    public static byte[] UCS2Encoding(String str) {
        // Two bytes per character from the UTF-16 big-endian charset with no byte-order mark; a
        // null string yields null.
        byte[] result = null;
        if (null != str) {
            try {
                // 转成UnicodeBigUnmarked，注意是big-endian
                result = str.getBytes("UnicodeBigUnmarked");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private static void realese(){
        // Must run after each getMsgContent, because the next call adds to this value.
        msgCount = 1;
    }

    /**
     * 依据字符串的具体内容，得到短信的总条数
     */
    public static int getMsgCount(String content){
       // Same count as getMsgContent, but with a local counter, so it needs no lock and leaves the
       // shared msgCount alone.
       byte[] text_ = UCS2Encoding(content);
       int msgCount = 1;
       msgCount += (text_.length-1)/(MAX_MSG_LENGTH-BASIC_LENGTH); //得到共有多少条这样的短信
       return msgCount;
    }

    public static void main(String[] args) {
        String str = "信息测试A信息测试A信息测试A信息测试A信息测试A信息测试A信息测试A信息测试A信息测试A信息测试A信息测试A信息测试A12345678";

        // Prints how many parts the sample text needs.
        byte[][] conArr = getMsgContent(str);

        System.out.println(conArr.length);
    }
}
