/*
 * An EXIT_RESP is only a header: the base class's empty body makes it 12 bytes on the wire,
 * carrying just the sequence number.
 */
package cn.com.talrolor.sms.protocol.cmpp;

public class CMPPExitRespMessage extends CMPPBaseMessage {
    public CMPPExitRespMessage() {
        // No body.
        this.commandId = CMPPConstants.CMPP_EXIT_RESP;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CMPPExitRespMessage:[sequenceNumber=").append(sequenceString()).append("]");
        return buffer.toString();
    }
}
