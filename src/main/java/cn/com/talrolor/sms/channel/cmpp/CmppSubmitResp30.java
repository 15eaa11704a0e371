/*
 * Decodes a submit response whose result field is 4 bytes wide. The header is unpacked first, its
 * command id must be CMD_SUBMIT_RESP, and sz must cover the declared message length. Then an
 * 8-byte message id and the 4-byte result are appended to the body as parameters 0 and 1. getMsgId
 * and getResult read those positions, so they depend on unpack having run first.
 */
package cn.com.talrolor.sms.channel.cmpp;

/**
 * CMPP_SUBMIT操作响应报文
 */
public class CmppSubmitResp30 extends CmppMessage {

    public CmppSubmitResp30() {
        super();
        header = new CmppMessageHeader();
        body = new CmppMessageBody();
    }

    public byte[] getMsgId() {
        return ((CBytes) ((body.getParameter(0)))).getValue();
    }

    public long getResult() {
        return ((Integer) (body.getParameter(1))).getValue();
    }

    /**
     * Returns the header length plus 12 on success, -1 when the buffer is too short, and -2 on a
     * command id mismatch.
     */
    public int unpack(byte[] buff, int sz) {
        int pos = 0;
        byte[] tmp_buff = new byte[sz];
        if (sz < header.getLength()) {
            return -1;
        }
        System.arraycopy(buff, pos, tmp_buff, 0, sz - pos);
        header.unpack(tmp_buff, header.getLength());
        pos += header.getLength();
        if (header.getCommandId().getValue() != CmppCommon.CMD_SUBMIT_RESP) {
            return -2;
        }
        if (sz < header.getMessageLength().getValue()) {
            return -1;
        }
        CBytes msgId = new CBytes(8);
        // Integer here is this package's fixed-width class, not java.lang.Integer, and the 4 sets
        // how many bytes it reads.
        Integer result = new Integer(4);
        /**
         * NOTICE:FETCH PARAMETERS
         */
        System.arraycopy(buff, pos, tmp_buff, 0, sz - pos);
        msgId.unpack(tmp_buff, msgId.getLength());
        pos += msgId.getLength();
        body.addParameter(msgId);
        System.arraycopy(buff, pos, tmp_buff, 0, sz - pos);
        result.unpack(tmp_buff, result.getLength());
        pos += result.getLength();
        body.addParameter(result);
        return pos;
    }
}
