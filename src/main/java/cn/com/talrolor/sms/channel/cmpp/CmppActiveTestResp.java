/*
 * Models the reply to a CMPP active test, which carries one one-octet result field after the
 * header. The seq constructor echoes the request's sequence number and sets the result to 0. The
 * no-arg constructor leaves an empty message for unpack to fill.
 */
package cn.com.talrolor.sms.channel.cmpp;

public class CmppActiveTestResp extends CmppMessage {

    public CmppActiveTestResp() {
        super();
        header = new CmppMessageHeader();
        body = new CmppMessageBody();
    }
    
    public CmppActiveTestResp(long seq) {
        super();
        body = new CmppMessageBody();
        header = new CmppMessageHeader();
        header.setCommandId(CmppCommon.CMD_ACTIVETEST_RESP);
        header.setSequenceId(seq);
        // Integer here is the package's parameter class, not java.lang.Integer, and its argument
        // is the octet width.
        Integer resultItem = new Integer(CmppCommon.PRM_RESULT);
        resultItem.setValue(0);
        body.addParameter(resultItem);
    }

    /* (non-Javadoc)
     * @see cn.com.talrolor.sms.channel.cmpp.CmppMessage#unpack(byte[], int)
     */
    public int unpack(byte[] buff, int sz) {
        int pos = 0;
        byte[] tmpBuff = new byte[sz];
        
        if (sz < header.getLength())
            return -1;
        
        // unpack header
        System.arraycopy(buff, pos, tmpBuff, 0, sz - pos);
        header.unpack(tmpBuff, header.getLength());
        pos += header.getLength();
        
        if (header.getCommandId().getValue() != CmppCommon.CMD_ACTIVETEST_RESP)
            return -2;
        
        if (sz < header.getMessageLength().getValue()) 
            return -1;
        

        Integer result = new Integer(CmppCommon.PRM_RESULT);
        // Moves the bytes after the header to the front of tmpBuff, because a parameter's unpack
        // reads from index 0; on success pos ends at the header length plus the result width.
        System.arraycopy(buff, pos, tmpBuff, 0, sz - pos);
        result.unpack(tmpBuff, result.getLength());
        pos += result.getLength();
        body.addParameter(result);
        
        return pos;
    }

}
