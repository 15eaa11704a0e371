package cn.com.talrolor.sms.protocol.cmpp;

public class CMPPExitMessage extends CMPPBaseMessage {
    public CMPPExitMessage() {
        this.commandId = CMPPConstants.CMPP_EXIT_TEST;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CMPPExitMessage:[sequenceNumber=").append(sequenceString()).append("]");
        return buffer.toString();
    }
}
