/*
 * Connection contract that sends and receives BaseMessage objects, reports whether it is
 * connected, and closes; sending returns a boolean.
 */
package cn.com.talrolor.sms.protocol;

import java.io.IOException;

public interface MsgApi {
    public abstract BaseMessage receiveMsg()
            throws IOException;

    public abstract boolean isConnected();

    public abstract void close();

    public abstract boolean sendMsg(BaseMessage message)
            throws IOException;
}
