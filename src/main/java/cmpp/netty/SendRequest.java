/*
 * Holds one outgoing message and its bookkeeping: ids, numbers, content as text or bytes, part
 * counters, send time, retry count and result fields. One constructor takes String content and
 * leaves contentByte null. The other takes bytes, copies them and leaves content empty. The
 * remaining fields are filled later through setters, and sendMsg in MutiClient1 stamps sendTime.
 */
package cmpp.netty;

import java.io.Serializable;

public class SendRequest implements Serializable{

    private static final long serialVersionUID = 2282851745621062057L;

    /**
     * Most string fields start as empty strings, so unset ones read as "" rather than null. sn,
     * msgFmt, result, msgId, again_send and userId have no initializer and read null.
     */
    private String spId = "";

    private String taskId = "";

    private String callMdn = "";

    private String mdn= "";

    private String content = "";

    /**
     * Null unless the byte constructor or setContentByte fills it, since the String constructor
     * never touches it.
     */
    private byte[] contentByte = null;

    /**
     * Stays 1 only through the no-argument constructor, because both other constructors overwrite
     * it.
     */
    private int size = 1;

    /**
     * 0 by default, and processObject also passes 0 explicitly.
     */
    private int num;

    /**
     * 0 means not yet stamped; sendMsg sets it from System.currentTimeMillis right before
     * submitting.
     */
    private long sendTime = 0;

    /**
     * Starts at 0 and changes only through setReNum.
     */
    private int reNum = 0;

    private String channelId = "";

    private String sequenceId = "";

    private String source = "";

    private String sign = "";

    private String sn;

    private String msgFmt;

    private String result;

    private String msgId;

    private String again_send;

    private String userId;

    public SendRequest(){

    }

    /**
     * contentByte stays null here. Arguments are stored as given, so a null passed for a string
     * field replaces its empty-string default.
     */
    public SendRequest(String spId, String mdn, String content, String taskId, String callMdn, String channelId, String source, int size, int num, String sn, String msgFmt, String again_send, String sign, String userId){
        this.spId = spId;
        this.mdn = mdn;
        this.content = content;
        this.taskId = taskId;
        this.callMdn = callMdn;
        this.channelId = channelId;
        this.source = source;
        this.size = size;
        this.num = num;
        this.sn = sn;
        this.msgFmt = msgFmt;
        this.again_send = again_send;
        this.sign = sign;
        this.userId = userId;
    }

    /**
     * Copies the bytes into a fresh array, so later edits to the caller's array do not reach this
     * request. A null array throws NullPointerException at content.length, and content keeps its
     * empty-string default.
     */
    public SendRequest(String spId, String mdn, byte[] content, String taskId, String callMdn, String channelId, String source, int size, int num, String sn, String msgFmt, String again_send, String sign, String userId){
        this.spId = spId;
        this.mdn = mdn;
        contentByte = new byte[content.length];
        System.arraycopy(content, 0, contentByte, 0, content.length);
        this.taskId = taskId;
        this.callMdn = callMdn;
        this.channelId = channelId;
        this.source = source;
        this.size = size;
        this.num = num;
        this.sn = sn;
        this.msgFmt = msgFmt;
        this.again_send = again_send;
        this.sign = sign;
        this.userId = userId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Returns the internal array itself, so changes made by the caller alter this request.
     */
    public byte[] getContentByte() {
        return contentByte;
    }

    /**
     * Stores the given array without copying, unlike the byte constructor.
     */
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSpId() {
        return spId;
    }

    public void setSpId(String spId) {
        this.spId = spId;
    }
    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
    
    public void setSequenceId(String sequenceId) {
    		this.sequenceId = sequenceId;
    }
    
    public String getSequenceId() {
    		return this.sequenceId;
    }

	public String getSn() {
		return sn;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getMsgFmt() {
		return msgFmt;
	}

	public void setMsgFmt(String msgFmt) {
		this.msgFmt = msgFmt;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public int getReNum() {
		return reNum;
	}

	public void setReNum(int reNum) {
		this.reNum = reNum;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getAgain_send() {
		return again_send;
	}

	public void setAgain_send(String again_send) {
		this.again_send = again_send;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
