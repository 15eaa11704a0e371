package cn.com.talrolor.sms.protocol.cmpp30;

import cn.com.talrolor.sms.protocol.cmpp.CMPPSubmitMessage;

/**
 * CMPP 3.0 SUBMIT: Fee_terminal_Id and Dest_terminal_Id 32 bytes, each list followed by a
 * terminal type byte (0), and LinkID 20 in place of Reserve 8.
 */
public class CMPPSubmitMessage30 extends CMPPSubmitMessage {
    public CMPPSubmitMessage30() {
        this.termIdLen = 32;
        this.termTypeLen = 1;
        this.reserveLen = 20;
    }
}
