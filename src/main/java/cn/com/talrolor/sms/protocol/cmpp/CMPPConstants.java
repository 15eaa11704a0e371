/*
 * Holds the CMPP command ids and turns a raw packet into a message object. fromBytes reads the
 * command id, picks a matching class, and then lets that object parse the whole array through its
 * own fromBytes. For login response, submit, submit response, deliver and deliver response, the
 * version argument chooses between the classes in this package and those in the cmpp30 package.
 * The other commands have one class each.
 */
package cn.com.talrolor.sms.protocol.cmpp;

import cn.com.talrolor.sms.protocol.cmpp30.CMPPDeliverMessage30;
import cn.com.talrolor.sms.protocol.cmpp30.CMPPDeliverRespMessage30;
import cn.com.talrolor.sms.protocol.cmpp30.CMPPLoginRespMessage30;
import cn.com.talrolor.sms.protocol.cmpp30.CMPPSubmitMessage30;
import cn.com.talrolor.sms.protocol.cmpp30.CMPPSubmitRespMessage30;
import cn.com.talrolor.sms.protocol.util.ByteUtil;

public class CMPPConstants {
    public static final int CMPP_LOGIN = 1;
    /**
     * Each response id is its request id with the high bit set.
     */
    public static final int CMPP_LOGIN_RESP = 0x80000001;
    public static final int CMPP_SUBMIT = 4;
    public static final int CMPP_SUBMIT_RESP = 0x80000004;
    public static final int CMPP_DELIVER = 5;
    public static final int CMPP_DELIVER_RESP = 0x80000005;
    public static final int CMPP_ACTIVE_TEST = 8;
    public static final int CMPP_ACTIVE_TEST_RESP = 0x80000008;
    public static final int CMPP_EXIT_TEST = 2;
    public static final int CMPP_EXIT_RESP = 0x80000002;

    /**
     * Returns null for a null array or for one shorter than 12 bytes. Otherwise the whole array,
     * header included, is passed to the chosen object, and any exception from its parsing reaches
     * the caller.
     */
    public static CMPPBaseMessage fromBytes(byte[] bytes, int version)
            throws Exception {
        if (bytes == null) {
            return null;
        }
        if (bytes.length < 12) {
            return null;
        }
        int totalLen = ByteUtil.byte2int(bytes, 0);
        int commandId = ByteUtil.byte2int(bytes, 4);
        CMPPBaseMessage baseMsg = null;
        // Only a version equal to 48 selects a cmpp30 class; any other value falls back to the
        // class in this package.
        switch (commandId) {
            case CMPP_LOGIN_RESP:
                if (version == 48)
                    baseMsg = new CMPPLoginRespMessage30();
                else {
                    baseMsg = new CMPPLoginRespMessage();
                }
                break;
            case CMPP_EXIT_RESP:
                baseMsg = new CMPPExitRespMessage();
                break;
            case CMPP_SUBMIT_RESP:
                if (version == 48)
                    baseMsg = new CMPPSubmitRespMessage30();
                else
                    baseMsg = new CMPPSubmitRespMessage();
                break;
            case CMPP_DELIVER_RESP:
                if (version == 48)
                    baseMsg = new CMPPDeliverRespMessage30();
                else
                    baseMsg = new CMPPDeliverRespMessage();
                break;
            case CMPP_ACTIVE_TEST_RESP:
                baseMsg = new CMPPActiveTestRespMessage();
                break;
            case CMPP_LOGIN:
                baseMsg = new CMPPLoginMessage();
                break;
            case CMPP_EXIT_TEST:
                baseMsg = new CMPPExitMessage();
                break;
            case CMPP_SUBMIT:
                if (version == 48)
                    baseMsg = new CMPPSubmitMessage30();
                else
                    baseMsg = new CMPPSubmitMessage();
                break;
            case CMPP_DELIVER:
                if (version == 48)
                    baseMsg = new CMPPDeliverMessage30();
                else
                    baseMsg = new CMPPDeliverMessage();
                break;
            case CMPP_ACTIVE_TEST:
                baseMsg = new CMPPActiveTestMessage();
                break;
            // An unknown command id still yields a plain CMPPBaseMessage, so once the length check
            // passes the method never returns null.
            default:
                baseMsg = new CMPPBaseMessage();
        }

        baseMsg.fromBytes(bytes);
        return baseMsg;
    }
}
