/*
 * Represents the CMPP login reply in the layout whose result is four octets wide: a result, a
 * 16-octet authenticator string and a one-octet version. The field constructor sets version 0x30
 * but uses the same reply command id as the one-octet layout, so the command id alone does not
 * tell the two layouts apart. unpack decodes the three fields in order after checking the header,
 * and getResult reads the first one back.
 */
package cn.com.talrolor.sms.channel.cmpp;

public class CmppBindResp30 extends CmppMessage {

    public CmppBindResp30() {
        super();
        header = new CmppMessageHeader();
        body = new CmppMessageBody();
    }
    
    public CmppBindResp30(int seq, int result, String auth) {
        super();

        body = new CmppMessageBody();
        header = new CmppMessageHeader();
        header.setCommandId(CmppCommon.CMD_BIND_RESP);
        header.setSequenceId(seq);
        
        Integer resultItem = new Integer(CmppCommon.PRM_RESULT30);
        resultItem.setValue(result);
        body.addParameter(resultItem);
        
        if (auth == null)
            auth = "";
        OctetString authItem = new OctetString(CmppCommon.PRM_AUTHENTICATORSOURCE);
        authItem.setValue(auth);
        body.addParameter(authItem);
        
        Integer versionItem = new Integer(CmppCommon.PRM_VERSION);
        versionItem.setValue(0x30);
        body.addParameter(versionItem);
    }
    
    /**
     * Reads the first body parameter, the four-octet result, as a long.
     */
    public long getResult() {
        return ((Integer)body.getParameter(0)).getValue();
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
        if (header.getCommandId().getValue() != CmppCommon.CMD_BIND_RESP)
            return -2;

        // -1 means the buffer holds fewer bytes than the length declared in the header; the body
        // is read only once the whole frame is present.
        if (sz < header.getMessageLength().getValue()) 
            return -1;

        // The field widths here are 4, 16 and 1 as constructed, so a successful decode returns the
        // header length plus 21. A frame in the one-octet layout would be read wrongly from the
        // second field on.
        Integer result = new Integer(CmppCommon.PRM_RESULT30);
        OctetString auth = new OctetString(CmppCommon.PRM_AUTHENTICATORSOURCE);
        Integer version = new Integer(CmppCommon.PRM_VERSION);

        System.arraycopy(buff, pos, tmpBuff, 0, sz - pos);
        result.unpack(tmpBuff, result.getLength());
        pos += result.getLength();
        body.addParameter(result);
        System.arraycopy(buff, pos, tmpBuff, 0, sz - pos);
        auth.unpack(tmpBuff, auth.getLength());
        pos += auth.getLength();
        body.addParameter(auth);
        System.arraycopy(buff, pos, tmpBuff, 0, sz - pos);
        version.unpack(tmpBuff, version.getLength());
        pos += version.getLength();
        body.addParameter(version);
        
        return pos;
    }

}
