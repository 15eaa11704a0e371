package cn.com.talrolor.sms.protocol.cmpp;

public class CMPPExitMessage extends CMPPBaseMessage {
    public CMPPExitMessage() {
        // Same value as CMPP_EXIT_TEST. Its response id is CMPP_EXIT_RESP.
        this.commandId = 2;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CMPPExitMessage:[sequenceNumber=").append(sequenceString()).append("]");
        return buffer.toString();
    }
}
