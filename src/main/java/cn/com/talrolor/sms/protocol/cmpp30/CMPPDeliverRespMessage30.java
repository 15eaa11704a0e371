/*
 * Sets the inherited result width to four bytes for version 3.0 delivery responses.
 */
package cn.com.talrolor.sms.protocol.cmpp30;

import cn.com.talrolor.sms.protocol.cmpp.CMPPDeliverRespMessage;

/** CMPP 3.0 DELIVER_RESP: Result is 4 bytes. */
public class CMPPDeliverRespMessage30 extends CMPPDeliverRespMessage {
    public CMPPDeliverRespMessage30() {
        this.resultLen = 4;
    }
}
