/*
 * Builds WAP push segments from a url and a text. Both are UTF-8 encoded and framed with fixed
 * byte blocks into one payload. That payload is split into segments of up to 140 bytes, each
 * starting with a 12-byte header holding one sequence byte, the segment total and the part number.
 * getMsgCount repeats the count formula without building anything, so the two must change
 * together. No static state is modified; the sequence byte is fetched once per message.
 */
package cn.com.talrolor.sms.channel.cmpp;

import java.io.UnsupportedEncodingException;

public class SPWapPushMsgTool {
	private static byte[] WAP_PUSH_HEADER1 = { 11, 5, 4, 11, -124, 35, -16, 0,
			3, 3 };// 长短信头
	/**
	 * Twelve bytes in all, the 10-byte header plus the total and part bytes, which leaves 128
	 * payload bytes per segment.
	 */
	private static int BASIC_LENGTH = WAP_PUSH_HEADER1.length + 2; // 2:总条数+当前条数
	private static byte[] WAP_PUSH_HEADER2 = { 41, 6, 6, 3, -82, -127, -22, -115,
			-54 };
	private static byte[] WAP_PUSH_INDICATOR = { 2, 5, 106, 0, 69, -58, 12, 3 };
	private static byte[] WAP_Push_TEXT_HEADER = { 0, 1, 3 };
	private static byte[] END_Of_WAP_PUSH = { 0, 1, 1 };
	private static int MAX_MSG_LENGTH = 140;

	public static byte[][] getMsgContent(String url, String text) {

		// Null url or text count as empty, so even an empty call yields one 35-byte segment: 23
		// fixed bytes plus the 12-byte header.
		if (null == url)
			url = "";
		if (null == text)
			text = "";

		url = url.startsWith("http://") ? url.substring(7) : url;

		byte[] url_ = UTF8Encoding(url);
		byte[] text_ = UTF8Encoding(text);

		int msgCount = 1;
		// The fixed parts add up to 23 bytes. With a 50-byte url and 100-byte text, 1 + 172/128 =
		// 2 segments; a payload of exactly 128 bytes fits one.
		msgCount += (url_.length + text_.length + WAP_PUSH_HEADER2.length
				+ WAP_PUSH_INDICATOR.length + WAP_Push_TEXT_HEADER.length + END_Of_WAP_PUSH.length - 1)
				/ (MAX_MSG_LENGTH - BASIC_LENGTH); // 计算短信段数
		byte[][] msgContent = new byte[msgCount][MAX_MSG_LENGTH];
		msgContent = combinMsgContent(msgContent, url_, text_); // 组成短信内容

		return msgContent;
	}

	/**
	 * 组成短信内容
	 * 
	 * @param msgContent
	 *            组包后的短信内容
	 * @param url
	 *            链接地址
	 * @param text
	 *            短信原文
	 */
	private static byte[][] combinMsgContent(byte[][] msgContent, byte[] url,
			byte[] text) {

		// 所有的消息的长度
		int allLength = WAP_PUSH_HEADER2.length + WAP_PUSH_INDICATOR.length
				+ WAP_Push_TEXT_HEADER.length + END_Of_WAP_PUSH.length + text.length + url.length;

		// Payload order is HEADER2, INDICATOR, url, TEXT_HEADER, text, END. Each offset below is
		// the sum of the lengths before it, so the url starts at 17.
		byte[] allMessage = new byte[allLength];

		System.arraycopy(WAP_PUSH_HEADER2, 0, allMessage, 0,
				WAP_PUSH_HEADER2.length);
		System.arraycopy(WAP_PUSH_INDICATOR, 0, allMessage,
				WAP_PUSH_HEADER2.length, WAP_PUSH_INDICATOR.length);
		System.arraycopy(url, 0, allMessage, WAP_PUSH_INDICATOR.length
				+ WAP_PUSH_HEADER2.length, url.length);
		System.arraycopy(WAP_Push_TEXT_HEADER, 0, allMessage,
				WAP_PUSH_INDICATOR.length + WAP_PUSH_HEADER2.length
						+ url.length, WAP_Push_TEXT_HEADER.length);
		System.arraycopy(text, 0, allMessage,
				WAP_PUSH_INDICATOR.length + WAP_PUSH_HEADER2.length
						+ url.length + WAP_Push_TEXT_HEADER.length,
				text.length);
		System.arraycopy(END_Of_WAP_PUSH, 0, allMessage,
				WAP_PUSH_INDICATOR.length + WAP_PUSH_HEADER2.length
						+ url.length + WAP_Push_TEXT_HEADER.length
						+ text.length, END_Of_WAP_PUSH.length);

		// 每个分包可存放的内容长度
		int splitLength = MAX_MSG_LENGTH - BASIC_LENGTH;
		// One sequence byte per message, written into every segment so all parts share it.
		byte seq = CmppMsgContSequenceGen.getSingleton().getSequence();
		for (int i = 0; i < msgContent.length; i++) {
			int begin = i * splitLength; // 开始copy位置
			int lang = 0;
			// Only the final segment is shrunk. A 151-byte payload gives two segments, the second
			// with 23 content bytes, 35 bytes in all.
			if (begin + splitLength > allLength) { // 判断是不是超过总长度
				lang = allLength - begin; // 剩下的长度
				msgContent[i] = new byte[lang + BASIC_LENGTH];
			} else {
				lang = splitLength; // 一条可以存放的长度
			}
			// Copies the first nine header bytes; position nine receives seq in place of the
			// table's last byte.
			System.arraycopy(WAP_PUSH_HEADER1, 0, msgContent[i], 0,
					WAP_PUSH_HEADER1.length - 1); // 头部
			msgContent[i][WAP_PUSH_HEADER1.length - 1] = seq; // msgId
			System.arraycopy(
					SpvMessageUtility.intToBytes(msgContent.length, 1), 0,
					msgContent[i], WAP_PUSH_HEADER1.length, 1); // 总条数
			System.arraycopy(SpvMessageUtility.intToBytes(i + 1, 1), 0,
					msgContent[i], WAP_PUSH_HEADER1.length + 1, 1); // 当前条数
			System.arraycopy(allMessage, begin, msgContent[i],
					WAP_PUSH_HEADER1.length + 2, lang); // copy内容
		}
		return msgContent;
	}

	/**
	 * Returns null for null input; both callers replace null with empty first.
	 */
	private static byte[] UTF8Encoding(String s) {
		if (null != s) {
			try {
				return s.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	public static int getMsgCount(String url, String text) {
		if (null == url)
			url = "";
		if (null == text)
			text = "";
		url = url.startsWith("http://") ? url.substring(7) : url;

		byte[] url_ = UTF8Encoding(url);
		byte[] text_ = UTF8Encoding(text);

		int msgCount = 1;
		msgCount += (url_.length + text_.length + WAP_PUSH_HEADER2.length
				+ WAP_PUSH_INDICATOR.length + WAP_Push_TEXT_HEADER.length + END_Of_WAP_PUSH.length - 1)
				/ (MAX_MSG_LENGTH - BASIC_LENGTH); // 计算短信段数

		return msgCount;
	}

}
