/*
 * Splits ASCII text into concatenated-SMS segments of at most 140 bytes, each with a 6-byte header
 * and up to 134 text bytes. The synchronized getMsgContent overloads use the static msgCount as
 * scratch space: they add the extra segment count, size the array, fill it through
 * combinMsgContent, then reset it to 1 with realese. That order must stay. The reference byte
 * comes from the shared counter or from a value the caller supplies. getMsgCount predicts the
 * segment count without touching shared state.
 */
package cn.com.talrolor.sms.channel.cmpp;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Splits text into segments of at most 140 bytes. Each segment starts with six bytes: 5, 0, 3,
 * reference id, total count, part number. Text is encoded as ASCII.
 */
public class SPInterLongMsgTool {
	/* 长短信内容格式:头部,msgid1,msgcount(总条数),msgId2(当前条数) */
	private static byte[] LONG_MESSAGE_HEADER = { 5, 0, 3 };

	/**
	 * Six bytes in all: the three fixed header bytes plus the reference, total and part bytes,
	 * which leaves 134 content bytes per segment.
	 */
	private static int BASIC_LENGTH = LONG_MESSAGE_HEADER.length + 3;// 3:msgid1,msgcount,msgId2
	/**
	 * Scratch count shared by the synchronized overloads; it must be back at 1 between calls,
	 * which realese restores.
	 */
	private static byte msgCount = 1;

	private static int MAX_MSG_LENGTH = 140;

	/**
	 * Atomic, so combinMsgContent and getAndIncrement, which are not synchronized, can draw
	 * distinct values concurrently.
	 */
	private static AtomicInteger count = new AtomicInteger(0);

	/* 内容消息 */
	public synchronized static byte[][] getMsgContent(String text) {

		byte[] text_ = ASCIIEncoding(text);
		// One segment plus (n-1)/134 more: 134 bytes give 1, 135 give 2, 300 give 3. Empty text
		// gives 1, since -1/134 is 0 in Java.
		msgCount += (text_.length - 1) / (MAX_MSG_LENGTH - BASIC_LENGTH); // 计算短信段数
		// Rows start at the full 140 bytes; combinMsgContent replaces the last row with one of
		// exact length.
		byte[][] msgContent = new byte[msgCount][MAX_MSG_LENGTH];
		msgContent = combinMsgContent(msgContent, text_);// 组成长短信

		// Resets the shared count; without it the next call would start from this call's total.
		realese();
		return msgContent;
	}

	/**
	 * Encodes the sign and appends it after the text before counting and splitting, so the sign
	 * may fall into a later segment.
	 */
	public synchronized static byte[][] getMsgContent(String text, String sign) {
		byte[] text_ = ASCIIEncoding(text);
		byte[] sign_ = ASCIIEncoding(sign);
		byte[] new_text_ = new byte[text_.length + sign_.length];
		System.arraycopy(text_, 0, new_text_, 0, text_.length);
		System.arraycopy(sign_, 0, new_text_, text_.length, sign_.length);
		msgCount += (new_text_.length - 1) / (MAX_MSG_LENGTH - BASIC_LENGTH); // 计算实际段数
		byte[][] msgContent = new byte[msgCount][MAX_MSG_LENGTH];
		msgContent = combinMsgContent(msgContent, new_text_);

		realese();
		return msgContent;
	}

	public static byte[][] combinMsgContent(byte[][] msgContent, byte[] text) {

		int splitLength = MAX_MSG_LENGTH - BASIC_LENGTH;// 最大内容长度
		int allLength = text.length;// 总的内容长度
		// Each call draws a fresh counter value; % 255 keeps the reference in 0..254 while the
		// counter is non-negative.
		int msgcount = count.getAndIncrement();
		byte[] msgId = { (byte) (msgcount % 255) };

		for (int i = 0; i < msgContent.length; i++) {
			int begin = i * splitLength; // 开始copy位置
			int lang = 0;
			// Only the final segment is reallocated. For 300 bytes it starts at 268 with 32
			// content bytes, 38 bytes in all. Empty text yields a single 6-byte header-only
			// segment.
			if (begin + splitLength > allLength) { // 判断是不是超过总长度
				lang = allLength - begin; // 剩下的长度
				msgContent[i] = new byte[lang + BASIC_LENGTH];
			} else {
				lang = splitLength; // 一条可以存放的长度
			}
			System.arraycopy(LONG_MESSAGE_HEADER, 0, msgContent[i], 0, LONG_MESSAGE_HEADER.length); // 头部
			System.arraycopy(msgId, 0, msgContent[i], LONG_MESSAGE_HEADER.length, 1); // msgId
			System.arraycopy(
					SpvMessageUtility.intToBytes(msgContent.length, 1), 0,
					msgContent[i], LONG_MESSAGE_HEADER.length + 1, 1); // 总条数
																		// msgcount
			System.arraycopy(SpvMessageUtility.intToBytes(i + 1, 1), 0,
					msgContent[i], LONG_MESSAGE_HEADER.length + 2, 1); // 当前条数
																		// id2
			System.arraycopy(text, begin, msgContent[i],
					LONG_MESSAGE_HEADER.length + 3, lang); // copy内容
		}
		return msgContent;
	}

	/**
	 * Same flow as the one-argument form, but the caller supplies the reference value, so the
	 * shared counter is not advanced.
	 */
	public synchronized static byte[][] getMsgContent(String text, int msgaddcout) {

		byte[] text_ = ASCIIEncoding(text);
		msgCount += (text_.length - 1) / (MAX_MSG_LENGTH - BASIC_LENGTH); // 计算短信段数
		byte[][] msgContent = new byte[msgCount][MAX_MSG_LENGTH];
		msgContent = combinMsgContent(msgContent, text_, msgaddcout);// 组成长短信

		realese();
		return msgContent;
	}

	public static byte[][] combinMsgContent(byte[][] msgContent, byte[] text,
			int msgaddcout) {

		int splitLength = MAX_MSG_LENGTH - BASIC_LENGTH;// 最大内容长度
		int allLength = text.length;// 总的内容长度
		int msgcount = msgaddcout;
		byte[] msgId = { (byte) (msgcount % 255) };

		for (int i = 0; i < msgContent.length; i++) {
			int begin = i * splitLength; // 开始copy位置
			int lang = 0;
			if (begin + splitLength > allLength) { // 判断是不是超过总长度
				lang = allLength - begin; // 剩下的长度
				msgContent[i] = new byte[lang + BASIC_LENGTH];
			} else {
				lang = splitLength; // 一条可以存放的长度
			}
			System.arraycopy(LONG_MESSAGE_HEADER, 0, msgContent[i], 0, LONG_MESSAGE_HEADER.length); // 头部
			System.arraycopy(msgId, 0, msgContent[i], LONG_MESSAGE_HEADER.length, 1); // msgId
			System.arraycopy(
					SpvMessageUtility.intToBytes(msgContent.length, 1), 0,
					msgContent[i], LONG_MESSAGE_HEADER.length + 1, 1); // 总条数
																		// msgcount
			System.arraycopy(SpvMessageUtility.intToBytes(i + 1, 1), 0,
					msgContent[i], LONG_MESSAGE_HEADER.length + 2, 1); // 当前条数
																		// id2
			System.arraycopy(text, begin, msgContent[i],
					LONG_MESSAGE_HEADER.length + 3, lang); // copy内容
		}
		return msgContent;
	}

	/**
	 * Returns null for null input.
	 */
	public static byte[] ASCIIEncoding(String s) {
		if (null != s) {
			try {
				return s.getBytes("ascii");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	private static void realese() {
		msgCount = 1;
	}

	/**
	 * Applies the getMsgContent formula to a local variable, so it needs no lock and leaves
	 * msgCount untouched.
	 */
	public static int getMsgCount(String text) {
		byte[] text_ = ASCIIEncoding(text);
		int msgCount = 1;
		msgCount += (text_.length - 1) / (MAX_MSG_LENGTH - BASIC_LENGTH); // 计算短信段数
		return msgCount;
	}

	/**
	 * Draws from the same counter combinMsgContent uses, giving a reference value the int overload
	 * can take.
	 */
	public static int getAndIncrement() {
		return count.getAndIncrement();
	}

	/**
	 * Prints the segment count and the character count of a sample ASCII string.
	 */
	public static void main(String[] args) {
		String content = "test111112312311111111111111111111111111111111111111211111111111111111111111111111111111111111111111111211111111111111111111111112211111112";
		byte[][] conArr = SPInterLongMsgTool.getMsgContent(content);
		System.out.println(conArr.length);
		System.out.println(content.length());
	}

}
