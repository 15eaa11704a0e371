/*
 * Protocol message contract: serialize to bytes, and get or set the sequence as an int or as
 * bytes.
 */
package cn.com.talrolor.sms.protocol;

public interface BaseMessage {
    byte[] toBytes() throws Exception;

    int getSequenceNumber();

    void setSequenceNumber(int sequenceNumber);

    byte[] getSequenceBytes();

    void setSequenceBytes(byte[] sequenceBytes);
}
