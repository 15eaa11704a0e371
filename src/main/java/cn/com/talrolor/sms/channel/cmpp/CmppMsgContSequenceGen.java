/*
 * Hands out a process-wide counter from one eagerly created instance; getSequence is synchronized,
 * so increments from concurrent callers are not lost.
 */
package cn.com.talrolor.sms.channel.cmpp;

public class CmppMsgContSequenceGen {
	private static final CmppMsgContSequenceGen singleton = new CmppMsgContSequenceGen();
	private byte seq = 0x00;

	public static CmppMsgContSequenceGen getSingleton() {
		return singleton;
	}

	private CmppMsgContSequenceGen() {
	}

	public synchronized byte getSequence() {
		if (seq == 0xFF) {
			seq = 0;
		} else {
			seq++;
		}

		return seq;
	}

}
