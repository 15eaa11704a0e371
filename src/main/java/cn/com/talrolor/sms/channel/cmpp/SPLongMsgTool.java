/*
 * Splits text into concatenated-SMS segments of at most 140 bytes after encoding it as big-endian
 * UTF-16 without a byte-order mark. Each segment gets a 6-byte header and up to 134 content bytes,
 * which is 67 two-byte characters. As in the ASCII tool, the synchronized getMsgContent overloads
 * add to the static msgCount, build via combinMsgContent, then reset the count with realese. The
 * reference byte comes from the atomic counter or from the caller. getMsgCount predicts the count
 * on a local variable.
 */
package cn.com.talrolor.sms.channel.cmpp;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicInteger;

public class SPLongMsgTool {
	/* 长短信内容格式:头部,msgid1,msgcount(总条数),msgId2(当前条数) */
	private static byte[] LONG_MESSAGE_HEADER = { 5, 0, 3 };

	private static int BASIC_LENGTH = LONG_MESSAGE_HEADER.length + 3;// 3:msgid1,msgcount,msgId2
	/**
	 * Shared scratch count that must read 1 between calls; realese restores it after each build.
	 */
	private static byte msgCount = 1;

	private static int MAX_MSG_LENGTH = 140;

	/**
	 * Counter for reference bytes; the atomic type lets the unsynchronized combinMsgContent and
	 * getAndIncrement draw distinct values.
	 */
	private static AtomicInteger count = new AtomicInteger(0);

	/* 内容消息 */
	public synchronized static byte[][] getMsgContent(String text) {

		// Two bytes per BMP character, so 10 such characters encode to 20 bytes.
		byte[] text_ = UCS2Encoding(text);
		// For 70 characters: 140 bytes, then 1 + 139/134 = 2 segments, the second carrying 6
		// content bytes.
		msgCount += (text_.length - 1) / (MAX_MSG_LENGTH - BASIC_LENGTH); // 计算短信段数
		byte[][] msgContent = new byte[msgCount][MAX_MSG_LENGTH];
		msgContent = combinMsgContent(msgContent, text_);// 组成长短信

		realese();
		return msgContent;
	}

	/**
	 * Encodes the sign the same way and appends it after the text before splitting.
	 */
	public synchronized static byte[][] getMsgContent(String text, String sign) {
		byte[] text_ = UCS2Encoding(text);
		byte[] sign_ = UCS2Encoding(sign);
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
		// A fresh counter value per call, reduced % 255 into one byte.
		int msgcount = count.getAndIncrement();
		byte[] msgId = { (byte) (msgcount % 255) };

		for (int i = 0; i < msgContent.length; i++) {
			int begin = i * splitLength; // 开始copy位置
			int lang = 0;
			// Only the last segment shrinks: for 140 bytes, i=1 begins at 134 with 6 content
			// bytes, giving a 12-byte row.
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
	 * Caller-chosen reference variant; it leaves the counter as it is.
	 */
	public synchronized static byte[][] getMsgContent(String text, int msgaddcout) {

		byte[] text_ = UCS2Encoding(text);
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

	private static byte[] GBKEncoding(String s) {
		if (null != s) {
			try {

				return s.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns null for null input.
	 */
	public static byte[] UCS2Encoding(String s) {
		if (null != s) {
			try {
				return s.getBytes("UnicodeBigUnmarked");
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
	 * Same count formula as getMsgContent, with no shared state involved.
	 */
	public static int getMsgCount(String text) {
		byte[] text_ = UCS2Encoding(text);
		int msgCount = 1;
		msgCount += (text_.length - 1) / (MAX_MSG_LENGTH - BASIC_LENGTH); // 计算短信段数
		return msgCount;
	}

	/**
	 * Reserves a value from the counter that combinMsgContent also uses, for passing to the int
	 * overload.
	 */
	public static int getAndIncrement() {
		return count.getAndIncrement();
	}

}
