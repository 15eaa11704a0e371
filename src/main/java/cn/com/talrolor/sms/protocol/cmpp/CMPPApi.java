package cn.com.talrolor.sms.protocol.cmpp;

import cn.com.talrolor.sms.protocol.BaseMessage;
import cn.com.talrolor.sms.protocol.MsgApi;
import cn.com.talrolor.sms.protocol.util.SequenceGenerator;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * A blocking CMPP link: one socket, writes shared by the sending threads, reads by one listener.
 */
public class CMPPApi implements MsgApi {
    private static final int CONNECT_TIMEOUT = 10000;

    private String host;
    private int port;
    private String clientId;
    private String password;
    private byte version = 0x20;

    private volatile Socket socket;
    private DataInputStream in;
    private OutputStream out;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** 0x20 for CMPP 2.0, 0x30 for 3.0; also picks the classes receiveMsg parses into. */
    public void setVersion(byte version) {
        this.version = version;
    }

    /**
     * Opens the socket, sends CONNECT and returns the CONNECT_RESP, or null if the first PDU back
     * is something else or the link closes first.
     */
    public CMPPLoginRespMessage connect() throws Exception {
        close();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            s.setTcpNoDelay(true);
            in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            out = s.getOutputStream();
        } catch (IOException e) {
            s.close();
            throw e;
        }
        socket = s;
        CMPPLoginMessage login = new CMPPLoginMessage(clientId, password, version);
        login.setSequenceNumber(SequenceGenerator.nextSequence());
        sendMsg(login);
        CMPPBaseMessage resp = receiveMsg();
        return resp instanceof CMPPLoginRespMessage ? (CMPPLoginRespMessage) resp : null;
    }

    /** Writes the whole PDU at once; throws IOException when not connected or the write fails. */
    public synchronized boolean sendMsg(BaseMessage message) throws IOException {
        Socket s = socket;
        if (s == null || s.isClosed()) {
            throw new IOException("not connected");
        }
        byte[] bytes;
        try {
            bytes = message.toBytes();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot pack " + message, e);
        }
        out.write(bytes);
        out.flush();
        return true;
    }

    /** Reads one PDU; null once the peer has closed the link or the socket was closed here. */
    public CMPPBaseMessage receiveMsg() throws IOException {
        Socket s = socket;
        if (s == null) {
            return null;
        }
        byte[] bytes;
        try {
            int totalLen = in.readInt();
            if (totalLen < 12) {
                throw new IOException("bad Total_Length " + totalLen);
            }
            bytes = new byte[totalLen];
            bytes[0] = (byte) (totalLen >> 24);
            bytes[1] = (byte) (totalLen >> 16);
            bytes[2] = (byte) (totalLen >> 8);
            bytes[3] = (byte) totalLen;
            in.readFully(bytes, 4, totalLen - 4);
        } catch (EOFException e) {
            return null;
        } catch (SocketException e) {
            if (s.isClosed()) {
                return null;
            }
            throw e;
        }
        try {
            return CMPPConstants.fromBytes(bytes, version);
        } catch (Exception e) {
            throw new IOException("cannot parse PDU", e);
        }
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    /** Closes the socket; safe to call more than once. */
    public void close() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already gone
            }
        }
    }
}
