/*
 * Models the CMPP link-check request: the constructor stamps the active-test command and a new
 * sequence number, and unpack decodes only the header because the message has no body fields.
 */
package cn.com.talrolor.sms.channel.cmpp;

public class CmppActiveTest extends CmppMessage {

    public CmppActiveTest() {
        super();
        body = new CmppMessageBody();
        header = new CmppMessageHeader();
        header.setCommandId(CmppCommon.CMD_ACTIVETEST);
        header.setSequenceId(CmppSequenceGen.getSingleton().getSequence());
    }
    
    /* (non-Javadoc)
     * @see cn.com.talrolor.sms.channel.cmpp.CmppMessage#unpack(byte[], int)
     */
    public int unpack(byte[] buff, int sz) {
        int pos = 0;
        byte[] tmpBuff = new byte[sz];
        
        // Returns -1 for a frame that is too short or not yet complete and -2 when the command is
        // not an active test; on success the result is the header length consumed.
        if (sz < header.getLength())
            return -1;
        // unpack header
        System.arraycopy(buff, pos, tmpBuff, 0, sz - pos);
        header.unpack(tmpBuff, header.getLength());
        pos += header.getLength();
        if (header.getCommandId().getValue() != CmppCommon.CMD_ACTIVETEST) {
            return -2;
        }
        if (sz < header.getMessageLength().getValue()) 
            return -1;

        return pos;
    }

}
