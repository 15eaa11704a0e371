/*
 * Builds and parses the CMPP login request. The full constructor appends, in this order, a
 * six-octet source address, an MD5 authenticator, a one-octet version and a four-octet timestamp.
 * The authenticator and the timestamp field both come from one formatted clock reading, so the
 * hashed time and the sent time match. The no-arg constructor and unpack handle only the header:
 * unpack returns the header length, -1 when there are too few bytes and -2 for another command.
 */
package cn.com.talrolor.sms.channel.cmpp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CmppBind extends CmppMessage {

    public CmppBind() {
        super();
        body = new CmppMessageBody();
        header = new CmppMessageHeader();
        header.setCommandId(CmppCommon.CMD_BIND);
        header.setSequenceId(CmppSequenceGen.getSingleton().getSequence());
    }
    
    public CmppBind(String loginName, 
           String loginPassword,
           String version) {
        super();
        body = new CmppMessageBody();
        header = new CmppMessageHeader();
        header.setCommandId(CmppCommon.CMD_BIND);
        header.setSequenceId(CmppSequenceGen.getSingleton().getSequence());
        
        // make sourceAddr
        if (loginName == null)
            loginName = "";
        OctetString loginNameItem = new OctetString(CmppCommon.PRM_SOURCEADDR);
        loginNameItem.setValue(loginName);
        body.addParameter(loginNameItem);
        
        // AuthenticatorSource
        byte [] b = {0,0,0,0,0,0,0,0,0};
        // The nine zero bytes become nine NUL characters, placed between the name and the password
        // in the hashed string.
        String bSpace = new String (b); 
        if (loginPassword == null) 
            loginPassword = "";
        SimpleDateFormat dateFm = new SimpleDateFormat("MMddHHmmss"); 
        // For example, 31 December 23:59:59 gives "1231235959", which still fits in an int for the
        // parseInt below.
        String timestamp = dateFm.format(new Date());
        
        String content = loginName + bSpace + loginPassword + timestamp;
        byte[] authSource = MD5Encrypt.encode2(content);
        
        // This CBytes has no fixed width, so its length is the length of the digest array.
        CBytes authItem = new CBytes();
        authItem.setValue(authSource);
        body.addParameter(authItem);
        
        // version
        Integer versionItem = new Integer(CmppCommon.PRM_VERSION);
        // Only the exact strings "32" or "48" are accepted; null or any other value falls back to
        // 32.
        if ("32".equals(version) || "48".equals(version))
            versionItem.setValue(Long.valueOf(version));
        else
        	versionItem.setValue(32);	// default version is 2.0
        body.addParameter(versionItem);
        
        Integer timestampItem = new Integer(CmppCommon.PRM_TIMESTAMP);
        timestampItem.setValue(java.lang.Integer.parseInt(timestamp));
        body.addParameter(timestampItem);
        
        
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
        
        if (header.getCommandId().getValue() != CmppCommon.CMD_BIND)
            return -2;
        
        if (sz < header.getMessageLength().getValue()) 
            return -1;

        return pos;
    }

}
