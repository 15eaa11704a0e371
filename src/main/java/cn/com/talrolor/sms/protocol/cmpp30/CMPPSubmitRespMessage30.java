/*
 * Sets the inherited result width to four bytes, so the body is 8 + 4 = 12 bytes.
 */
package cn.com.talrolor.sms.protocol.cmpp30;

import cn.com.talrolor.sms.protocol.cmpp.CMPPSubmitRespMessage;

/** CMPP 3.0 SUBMIT_RESP: Result is 4 bytes. */
public class CMPPSubmitRespMessage30 extends CMPPSubmitRespMessage {
    public CMPPSubmitRespMessage30() {
        this.resultLen = 4;
    }
}
