package cn.com.talrolor.sms.channel.cmpp;

// CMPP Command ID

public class CmppCommon {
    public final static int CMD_BIND = 0X00000001;
    public final static int CMD_BIND_RESP = 0X80000001;

    public final static int CMD_UNBIND = 0X00000002;
    public final static int CMD_UNBIND_RESP = 0X80000002;

    public final static int CMD_SUBMIT = 0X00000004;
    public final static int CMD_SUBMIT_RESP = 0X80000004;

    public final static int CMD_DELIVER = 0X00000005;
    public final static int CMD_DELIVER_RESP = 0X80000005;

    public final static int CMD_ACTIVETEST = 0X00000008;
    public final static int CMD_ACTIVETEST_RESP = 0X80000008;

    public final static int PRM_MESSAGELENGTH = 4; // 4 octets Integer
    public final static int PRM_COMMANDID = 4; // 4 octets Integer
    public final static int PRM_SEQUENCEID = 4; // 4 octets Integer

    public final static int PRM_SEQUENCEID1 = 4; // 4 octets Integer
    public final static int PRM_SEQUENCEID2 = 4; // 4 octets Integer
    public final static int PRM_SEQUENCEID3 = 4; // 4 octets Integer
    public final static int PRM_SOURCEADDR = 6; // Source address of the message, 6 octets OCTET STRING
    public final static int PRM_AUTHENTICATORSOURCE = 16; // MD5 Value, 16 octets OCTET STRING
    public final static int PRM_VERSION = 1; // version, 1 octets Integer
    public final static int PRM_RESULT = 1; // status, 1 octets Integer
    public final static int PRM_RESULT30 = 4; // status in Version 3.0, 4 octets Integer
    public final static int PRM_TIMESTAMP = 4; // timestamp, 4 octets Integer, MMDDHHMMSS
    
    public final static int PRM_MSGID = 8; // message ID, 8 octets Long
    public final static int PRM_MSGID1 = 4; // 4 octets Integer
    public final static int PRM_MSGID2 = 4; // 4 octets Integer
    public final static int PRM_PKTOTAL = 1; // total Counts, 1 octets Integer
    public final static int PRM_PKNUMBER = 1; // current Counts, 1 octets Integer

    public final static int PRM_REGISTEREDDELIVERY = 1; // registered Delivery ID, 1 octets Integer
    public final static int PRM_MSGLEVEL = 1; // level, 1 octets Integer
    public final static int PRM_SERVICEID = 10; // Service ID, 10 octets Octet String
    public final static int PRM_FEEUSERTYPE = 1; // Billing Type of MOMT message, 1 octets Integer
    public final static int PRM_FEETERMINALID = 21; // Bill for ID, 21 octets OCTET STRING
    public final static int PRM_FEETERMINALID30 = 32; // Bill for ID in V3.0, 32 octets OCTET STRING
    public final static int PRM_FEETERMINALTYPE = 1; // user type when MOMT, 1 octets Integer
    public final static int PRM_TPPID = 1; // GSM layer Protocol ID, 1 octets Integer
    public final static int PRM_TPUDHI = 1; // GSM layer Header ID, 1 octets Integer
    public final static int PRM_MSGFMT = 1; // Message Encoding Format, 1 octets Integer

    public final static int PRM_MSGSRC = 6; // Compony ID, 6 octets OCTET STRING
    public final static int PRM_FEETYPE = 2; // Billing type, 2 octets OCTET STRING
    public final static int PRM_FEECODE = 6; // Billing code: area code, 6 octets OCTET STRING
    public final static int PRM_VALIDTIME = 17; // valid time, OCTET STRING [17]
    public final static int PRM_ATTIME = 17; // Fixed time, OCTET STRING [17]
    public final static int PRM_SRCID = 21; // Source ID, OCTET STRING [21]
    public final static int PRM_DESTUSRTL = 1; // Number of number received, Integer [1]
    public final static int PRM_DESTTERMINALID = 21; // number received, OCTET STRING [21]
    public final static int PRM_DESTTERMINALID30 = 32; // number received in V3.0, OCTET STRING [32]
    public final static int PRM_MSGLENGTH = 1; // length of message content, OCTET STRING [1]
    public final static int PRM_RESERVE = 8; // Reserved, OCTET STRING [8]
    public final static int LINKID = 20; // Link ID, OCTET STRING [20]

    public final static int PRM_STAT = 7; // status, 7 octets OCTET STRING
    public final static int PRM_SUBMITTIME = 10; // submit time, 10 octets OCTET STRING
    public final static int PRM_DONETIME = 10; // done time, 10 octets OCTET STRING
    public final static int PRM_SMSCSEQUENCE = 4; // SMSC sequence, 4 octets Integer

}
