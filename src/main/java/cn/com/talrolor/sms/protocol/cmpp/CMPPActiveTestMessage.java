package cn.com.talrolor.sms.protocol.cmpp;

public class CMPPActiveTestMessage extends CMPPBaseMessage {
    public CMPPActiveTestMessage() {
        // Same value as CMPP_ACTIVE_TEST, so CMPPConstants.fromBytes maps id 8 back to this class.
        this.commandId = 8;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CMPPActiveTestMessage:[sequenceNumber=").append(sequenceString()).append("]");
        return buffer.toString();
    }
}
