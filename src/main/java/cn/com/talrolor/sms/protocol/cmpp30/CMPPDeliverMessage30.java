package cn.com.talrolor.sms.protocol.cmpp30;

import cn.com.talrolor.sms.protocol.cmpp.CMPPDeliverMessage;

/**
 * CMPP 3.0 DELIVER: Src_terminal_Id 32 + Src_terminal_type 1, LinkID 20 in place of Reserve 8,
 * and a report Dest_terminal_Id of 32.
 */
public class CMPPDeliverMessage30 extends CMPPDeliverMessage {
    public CMPPDeliverMessage30() {
        this.termIdLen = 32;
        this.termTypeLen = 1;
        this.reserveLen = 20;
    }
}
