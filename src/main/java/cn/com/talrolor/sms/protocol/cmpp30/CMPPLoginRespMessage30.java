/*
 * Sets the inherited status width to four bytes for version 3.0 connect responses.
 */
package cn.com.talrolor.sms.protocol.cmpp30;

import cn.com.talrolor.sms.protocol.cmpp.CMPPLoginRespMessage;

/** CMPP 3.0 CONNECT_RESP: Status is 4 bytes. */
public class CMPPLoginRespMessage30 extends CMPPLoginRespMessage {
    public CMPPLoginRespMessage30() {
        this.statusLen = 4;
    }
}
