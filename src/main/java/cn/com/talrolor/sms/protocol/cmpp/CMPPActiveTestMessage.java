/*
 * Active-test request with no body of its own; the constructor sets its command id, and toString
 * shows only the sequence.
 */
package cn.com.talrolor.sms.protocol.cmpp;

public class CMPPActiveTestMessage extends CMPPBaseMessage {
    public CMPPActiveTestMessage() {
        this.commandId = CMPPConstants.CMPP_ACTIVE_TEST;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CMPPActiveTestMessage:[sequenceNumber=").append(sequenceString()).append("]");
        return buffer.toString();
    }
}
