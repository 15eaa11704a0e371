/*
 * Holds a raw byte-array parameter for CMPP messages, whose width is either fixed at construction
 * or taken from the array it currently holds; pack returns the stored array and unpack copies a
 * prefix of a buffer into a new array.
 */
package cn.com.talrolor.sms.channel.cmpp;

public class CBytes extends CmppParameter {
    private byte[] value;
    

    public CBytes(int length) {
        super();
        this.length = length;
    }

    public CBytes() {
        super();
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    /* (non-Javadoc)
     * @see cn.com.talrolor.sms.channel.cmpp.CmppParameter#getLength()
     */
    private int length = 0;
    /**
     * A positive fixed length wins. With the no-arg constructor, length stays 0, so a value must
     * be set or unpacked before this is called.
     */
    public int getLength() {
        if (length > 0)
            return length;
        else
            return value.length;
    }

    /* (non-Javadoc)
     * @see cn.com.talrolor.sms.channel.cmpp.CmppParameter#pack()
     */
    public byte[] pack() {
        return value;
    }

    /* (non-Javadoc)
     * @see cn.com.talrolor.sms.channel.cmpp.CmppParameter#unpack(byte[], int)
     */
    public int unpack(byte[] buff, int sz) {
        value = new byte[sz];
        System.arraycopy(buff, 0, this.value, 0, sz);
        
        return sz;
    }

}
