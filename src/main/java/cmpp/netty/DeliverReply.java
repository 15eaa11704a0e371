/*
 * Carries one message's destination and source numbers, raw content bytes, message id and format
 * as a serializable holder, filled through setters or the five-argument constructor.
 */
package cmpp.netty;

import java.io.Serializable;

 public class DeliverReply implements Serializable{
	
	private static final long serialVersionUID = -4217846464711000425L;
	/**
	 * Both numbers start as empty strings, while contentByte, msgFmt and msgId start null.
	 */
	private String callMdn = "";
	private String mdn = "";
	private byte[] contentByte = null;
	private String msgFmt;
	private String msgId;
	
	public DeliverReply(){
		
	}
	/**
	 * destMdn fills mdn and srcMdn fills callMdn. The array is stored without copying, so the
	 * caller's later changes show through.
	 */
	public DeliverReply(String destMdn, byte[] content, String srcMdn, String msgId, String msgFmt){
		this.mdn = destMdn;
		this.contentByte = content;
		this.callMdn = srcMdn;
		this.msgId = msgId;
		this.msgFmt = msgFmt;
	}
	public byte[] getContentByte() {
		return contentByte;
	}
	public void setContentByte(byte[] contentByte) {
		this.contentByte = contentByte;
	}
	
	public String getCallMdn() {
		return callMdn;
	}
	public void setCallMdn(String callMdn) {
		this.callMdn = callMdn;
	}
	public String getMdn() {
		return mdn;
	}
	public void setMdn(String mdn) {
		this.mdn = mdn;
	}
	public String getMsgFmt() {
		return msgFmt;
	}
	public void setMsgFmt(String msgFmt) {
		this.msgFmt = msgFmt;
	}
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
