/*
 * Shares one lazily created instance whose synchronized methods each advance their own counter.
 * getSequence puts the digit "1" before its counter. The counter starts at 99999999, so the first
 * call resets it to 1 and returns 11, and the next returns 12.
 */
package cn.com.talrolor.sms.channel.cmpp;

public class CmppSequenceGen {
	private static CmppSequenceGen singleton = null;
	private static String prefix = "1";
	private int seq = 99999999;
	private int seq1 = 0;
	private int seq2 = 0;
	private int seq3 = 0;

	public static synchronized CmppSequenceGen getSingleton() {
		if(singleton == null){
			singleton = new CmppSequenceGen();
		}
		return singleton;
	}
	
	private CmppSequenceGen() {
	}

	public synchronized int getSequence() {
		if (seq == 0x05F5E0FF) {
			seq = 1;
		} else {
			seq++;
		}
		// The largest counter value, 99999999, gives 199999999, which still fits in an int.
		return java.lang.Integer.valueOf(prefix+seq);
	}
	/**
	 * Starts at 0, so the first call returns 1; seq2 and seq3 count independently in the same way.
	 */
	public synchronized int getSequence1() {
		if (seq1 == 0xFFFFFFFF) {
			seq1 = 0;
		} else {
			seq1++;
		}
		return seq1;
	}

	public synchronized int getSequence2() {
		if (seq2 == 0xFFFFFFFF) {
			seq2 = 0;
		} else {
			seq2++;
		}
		return seq2;
	}

	public synchronized int getSequence3() {
		if (seq3 == 0xFFFFFFFF) {
			seq3 = 0;
		} else {
			seq3++;
		}
		return seq3;
	}

	public static void main(String[] args){
		System.out.println(CmppSequenceGen.getSingleton().getSequence());
	}
}
