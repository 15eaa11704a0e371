/*
 * Holds one report keyed by a sequence number and message id, along with destination and calling
 * numbers, a stat string, an error string, a time string and a counter. It is a plain serializable
 * bean with no logic of its own.
 */
package cmpp.netty;

import java.io.Serializable;

 public class DeliverReport implements Serializable{

    private static final long serialVersionUID = -324066910200028558L;

    private long sequenceNo;

    private String destMdn;

    private String callMdn;

    private String messageId;

    private String stat;

    private String err;


    /**
     * Neither constructor sets atime or err, so both stay null until their setters run.
     */
    private String atime;

    /**
     * Starts at 0, and nothing in this class changes it except setReNum.
     */
    private int reNum = 0;

    public DeliverReport(){

    }

    /**
     * Leaves err, atime and reNum at their defaults.
     */
    public DeliverReport(long sequenceNo, String destMdn, String callMdn, String messageId, String stat){
        this.sequenceNo = sequenceNo;
        this.destMdn = destMdn;
        this.callMdn = callMdn;
        this.messageId = messageId;
        this.stat = stat;
    }

    public long getSequenceNo() {
        return sequenceNo;
    }

    /**
     * For an int argument Java picks this overload over the long one. Both store into the same
     * long field, so setSequenceNo(7) stores 7L either way.
     */
    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public String getDestMdn() {
        return destMdn;
    }

    public void setDestMdn(String destMdn) {
        this.destMdn = destMdn;
    }

    public String getCallMdn() {
        return callMdn;
    }

    public void setCallMdn(String callMdn) {
        this.callMdn = callMdn;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public void setSequenceNo(long sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public int getReNum() {
        return reNum;
    }

    public void setReNum(int reNum) {
        this.reNum = reNum;
    }

	public String getAtime() {
		return atime;
	}

	public void setAtime(String atime) {
		this.atime = atime;
	}
}
