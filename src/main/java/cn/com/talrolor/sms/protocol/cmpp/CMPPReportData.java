/*
 * Decodes the status report held in a DELIVER's content, all fields in one pass in the
 * constructor. CMPPDeliverMessage.getReport builds it with its own terminal id width. The content
 * is first copied to the full report length: 60 bytes for 2.0 and 71 for 3.0. A short report
 * therefore yields empty strings and zeros instead of an underflow, and any extra bytes are
 * ignored.
 */
package cn.com.talrolor.sms.protocol.cmpp;

import cn.com.talrolor.sms.protocol.util.ByteUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A status report, the Msg_Content of a DELIVER with Registered_Delivery 1: Msg_Id 8, Stat 7,
 * Submit_time 10, Done_time 10, Dest_terminal_Id 21 (3.0: 32), SMSC_sequence 4.
 */
public class CMPPReportData {
    private byte[] msgId;
    private String stat;
    private String submitTime;
    private String doneTime;
    private String destTermId;
    private int smscSequence;

    /** termIdLen is the Dest_terminal_Id width: 21 for 2.0, 32 for 3.0. Short content reads as zeros. */
    public CMPPReportData(byte[] content, int termIdLen) {
        ByteBuffer buf = ByteBuffer.wrap(Arrays.copyOf(content, 8 + 7 + 10 + 10 + termIdLen + 4));
        msgId = CMPPBaseMessage.getBytes(buf, 8);
        stat = CMPPBaseMessage.getString(buf, 7);
        submitTime = CMPPBaseMessage.getString(buf, 10);
        doneTime = CMPPBaseMessage.getString(buf, 10);
        destTermId = CMPPBaseMessage.getString(buf, termIdLen);
        // SMSC_sequence is read as a signed int; toString masks it to show the unsigned value.
        smscSequence = buf.getInt();
    }

    /** DELIVRD, EXPIRED, UNDELIV, ... */
    public String getStat() {
        return stat;
    }

    public String getDestTermId() {
        return destTermId;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CMPPReportData:[msgId=").append(ByteUtil.byteArrayToHexString(msgId))
                .append(",stat=").append(stat)
                .append(",submitTime=").append(submitTime)
                .append(",doneTime=").append(doneTime)
                .append(",destTermId=").append(destTermId)
                .append(",smscSequence=").append(smscSequence & 0xFFFFFFFFL).append("]");
        return buffer.toString();
    }
}
