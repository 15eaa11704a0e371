/*
 * Keeps one TCP link to a CMPP-style gateway over a Netty Bootstrap, binds on it, and sends submit
 * and active-test packets. The constructor calls start, which builds the Bootstrap once and runs
 * doConnect. doConnect opens a channel, stores this object on it under key, writes the bind
 * packet, and waits up to 10 s on lock_bind until recieveBind, given the response bytes, sets
 * isBind and notifies. Each sendSubmit builds a CmppSubmit or a CmppSubmit30 according to version
 * and writes it through sendMessage, which reconnects on demand but is throttled after repeated
 * failures. A daemon ConnectWork thread retries doConnect every 20 s while the link is unbound,
 * until close stops it.
 */
package cmpp.netty;

import cn.com.talrolor.sms.channel.cmpp.CmppActiveTest;
import cn.com.talrolor.sms.channel.cmpp.CmppBind;
import cn.com.talrolor.sms.channel.cmpp.CmppBindResp;
import cn.com.talrolor.sms.channel.cmpp.CmppBindResp30;
import cn.com.talrolor.sms.channel.cmpp.CmppSubmit;
import cn.com.talrolor.sms.channel.cmpp.CmppSubmit30;
import cn.com.talrolor.sms.channel.cmpp.Entity;
import cn.com.talrolor.sms.protocol.util.SystemMessage;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.AttributeKey;

import java.util.Date;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.log4j.Logger;
import org.slf4j.MDC;

public class CMPPConnection2 implements Connection {

    private static Logger log = Logger.getLogger(CMPPConnection2.class);
    public static String local_path = SystemMessage.getString("ftp.path");
    public static String expired = SystemMessage.getString("expired");
    private static FastDateFormat sdf = FastDateFormat.getInstance(
            "yyyyMMdd");
    /**
     * Starts from the SystemMessage setting, but the constructor overwrites it with connParam's
     * channel id.
     */
    public String channelId = SystemMessage.getString("channelId");
    /**
     * Set true only by recieveBind on result 0 or by setBind; doConnect, close and a rejected bind
     * set it back to false.
     */
    private boolean isBind = false;
    /**
     * When true, doConnect opens no new channel. close and setStop set it; ConnectWork has its own
     * separate flag.
     */
    private boolean stop = false; // 是否停止
    private String version;
    private ConnectionParameter connParam;
    /**
     * Refreshed on every write attempt in sendMessage, bind packets included.
     */
    private long lastUseDate = System.currentTimeMillis();
    private String host;
    private int port;
    private Channel channel;
    /**
     * Set to zero by recieveEnquireLink; any other change in this class goes through its setter.
     */
    private int noHeartbeat_num = 0;

    /**
     * True once bootstrap.connect succeeds, even before the bind answer arrives. A rejected bind
     * or a failed connect clears it.
     */
    private boolean isConnected = false;

    private ConnectWork connectWork;

    private Object lock_bind = new Object();
    /**
     * doConnect sets this false before writing the bind packet, and recieveBind sets it true
     * whether or not the bind was accepted. After the wait, doConnect reads it to tell a reply
     * from a timeout.
     */
    private boolean isBindResp;
    /**
     * Static, so every connection shares one event loop group and one Bootstrap, which is
     * configured only by the first start(). Closing a connection closes its channel alone and
     * leaves the group running for the others.
     */
    private static EventLoopGroup eventLoopGroup = new NioEventLoopGroup();
    private static Bootstrap bootstrap = null;
    private String name;

    /**
     * Counts reconnects in sendMessage that still left the link unusable; a successful sendSubmit
     * resets it to 0.
     */
    private long connfailnum = 0;

    /**
     * Time of the last reconnect attempt made by sendMessage, used with connfailnum for the 60 s
     * throttle.
     */
    private long lastconnTime = 0;

    /**
     * doConnect stores this connection on each new channel under this key, so code that holds only
     * the channel can reach its connection.
     */
    public final static AttributeKey<CMPPConnection2> key = AttributeKey.valueOf("conn");

    /**
     * All exceptions are caught and logged, so the object is still returned when the first connect
     * fails. start runs before ConnectWork is created, which means the first attempt happens on
     * the caller's thread. MDC puts the name into that thread's logging context only.
     */
    public CMPPConnection2(ConnectionParameter connParam, String name) {
        try {
            this.connParam = connParam;
            this.host = connParam.getIp();
            this.port = connParam.getPort();
            this.channelId = connParam.getChannelId();
            this.version = connParam.getVersion();
            this.name = name;
            MDC.put("channelId", name);
            this.start();
            this.connectWork = new ConnectWork();
            connectWork.setName("connwork-" + channelId);
            connectWork.setDaemon(true);
            connectWork.start();
        } catch (Exception e) {
            log.info(channelId + ",连接失败:" + host + ":" + port + "_"
                    + e.getMessage(), e);
        }
    }

    public boolean isBind() {
        return isBind;
    }

    /**
     * A null array does nothing, so a waiting doConnect runs out its full 10 s. Result 0 marks the
     * link bound. Any other result closes the channel and clears isConnected, and a later
     * doConnect or ConnectWork pass opens a new channel.
     */
    public void recieveBind(byte[] responseByte) {
        long result = 0L;
        if (responseByte != null) {
            if ("48".equals(version)) {
                CmppBindResp30 response = new CmppBindResp30();
                response.unpack(responseByte, responseByte.length);
                result = response.getResult();
            } else {
                CmppBindResp response = new CmppBindResp();
                response.unpack(responseByte, responseByte.length);
                result = response.getResult();
            }

            log.info(version + ",Connection channelId:" + channelId + " BindResp result:" + result);

            if (result == 0L) {
                this.isBind = true;
            } else {
                this.isBind = false;
                if (channel != null) {
                    channel.close();
                    this.isConnected = false;
                }
            }
            // The flag is set before notify, so a doConnect that has not yet reached its wait sees
            // the flag and skips the wait.
            isBindResp = true;
            synchronized (lock_bind) {
                lock_bind.notify();
            }

        }
    }

    /**
     * Type 1 tells sendMessage to require only a connected channel, not a bound one.
     */
    public int sendBind() {
        byte[] bindMessage = getBindMessage();

        log.info(channelId + ",Send Bind " + version);
        int result = sendMessage(bindMessage, false, 1, null, null, null);
        log.info(channelId + ",Send Bind Finish");
        return result;
    }

    /**
     * Callers pass type 1 for bind, 2 for submit and 3 for active test. It returns 0 once the
     * buffer is handed to writeAndFlush. Because that call is asynchronous, 0 does not prove the
     * gateway received the packet, and write failures reported later never reach the catch below.
     */
    private int sendMessage(byte[] sendMessage, boolean isHeartBeat,
                            int type, String taskId, String mdn, String accessNum) {

        // Bind packets only need a connection; every other type also needs a successful bind.
        if (!isConnected || ((type != 1) && !isBind)) {
            long now = System.currentTimeMillis();
            // For example, with connfailnum at 5 and the last attempt 30 s ago, the call returns
            // -1 at once. At 61 s it tries doConnect again.
            if (this.connfailnum >= 5 && (now - lastconnTime) < 60 * 1000) {
                log.info(channelId + ",connfailnum:" + connfailnum);
                return -1;
            }
            log.info("重新连接！ " + channelId);
            // Can block up to the 5 s connect timeout plus the 10 s bind wait. doConnect is
            // synchronized, so concurrent senders queue behind it.
            doConnect();
            lastconnTime = System.currentTimeMillis();
            if (!isConnected || (type != 1 && !isBind)) {
                log.info("再次连接失败！ channelId:" + channelId + ",ip:" + connParam.getIp());
                connfailnum += 1;
                return -1;
            } else {
                log.info("连接成功，激活! " + channelId);
            }
        }

        try {
            lastUseDate = System.currentTimeMillis();
            // copiedBuffer copies the array into a new Netty buffer, so the caller may reuse
            // sendMessage afterwards.
            channel.writeAndFlush(Unpooled.copiedBuffer(sendMessage));
            if (log.isDebugEnabled()) {
                log.debug(channelId + Entity.getByteString(sendMessage));
            }
            if (type == 1) {
                log.info(channelId + " bind socket end");
            }
            if (type == 2) {
                log.info(channelId + " taskId:" + taskId + ",mdn:" + mdn + ",accessNum:" + accessNum
                        + " socket end");
                String s = "stat_" + sdf.format(new Date()) + "_submit_count_" + channelId;

            } else {
                log.debug(channelId + " active socket end");
            }
            return 0;
        } catch (Exception e) {
            log.info(channelId + ":" + Entity.getByteString(sendMessage));
            e.printStackTrace();
            if (type == 2) {
                log.error(channelId + "|send task:" + taskId + ",mdn:" + mdn + ",accessNum:" + accessNum
                        + " fail ! " + e);
                log.info("再次连接失败！ " + channelId);
                return -1;
            }
            return -1;
        }
    }

    /**
     * Synchronized so the constructor, senders and ConnectWork never open channels at the same
     * time. A bind timeout leaves isConnected true and isBind false, so sendMessage still rejects
     * non-bind sends and ConnectWork keeps retrying.
     */
    public synchronized void doConnect() {
        try {
            if (this.isConnected && this.isBind) {
                return;
            }

            // Any open channel is dropped first, so each attempt starts a fresh channel and a
            // fresh bind.
            if (channel != null && channel.isOpen()) {
                channel.close();
                this.isConnected = false;
                this.isBind = false;
                log.info(channelId + "channel is close!");
            }
            if (!stop) {
                // sync blocks until the connect finishes or fails within CONNECT_TIMEOUT_MILLIS. A
                // failure throws into the catch, which clears both flags.
                channel = bootstrap.connect(host, port).sync().channel();
                // The attribute is set before the bind packet goes out, so the handler that
                // receives the bind answer can already find this connection.
                channel.attr(key).set(this);
                this.isConnected = true;
                log.info(channelId + ",Send Bind " + version);
                // Cleared before the write so a flag left over from an earlier bind is not taken
                // as this reply.
                this.isBindResp = false;
                byte [] bindMessage = getBindMessage();
                channel.writeAndFlush(Unpooled.copiedBuffer(bindMessage));
                log.info(channelId + ",Send Bind Finish");

                long b = System.currentTimeMillis();
                synchronized (lock_bind) {
                    // Returns on notify or after 10 s, whichever comes first, or at once when the
                    // response came before this wait; isBind is only set by recieveBind.
                    if (!isBindResp) {
                        lock_bind.wait(10000);
                    }
                }
                // Whole seconds, truncated; a 9.8 s wait logs 9.
                long d = (System.currentTimeMillis() - b) / 1000;
                log.info(channelId + ", Bind time:" + d);

                if (!isBindResp) {
                    log.info(channelId + ",等待bindresp超时...:" + host + ":" + port);
                }
            }
        } catch (Exception ex) {
            log.info(channelId + ",尝试重连失败...:" + host + ":" + port + "_" + ex.getMessage());
            this.isConnected = false;
            this.isBind = false;
        }

    }

    /**
     * Only the first call, from any connection, builds the static Bootstrap; later calls reuse its
     * settings and go straight to doConnect.
     */
    public void start() {
        try {
            if (bootstrap == null) {
                bootstrap = new Bootstrap();
                bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
                bootstrap.option(ChannelOption.TCP_NODELAY, true);
                // The Bootstrap holds one handler, so the LoggingHandler is the first one that
                // CMPPClientInitializer adds.
                bootstrap.group(eventLoopGroup).channel(
                        NioSocketChannel.class).handler(
                        new CMPPClientInitializer());
                // Bounds the blocking connect().sync() in doConnect to 5000 ms.
                bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000);
            }

            doConnect();
            if (isConnected) {
                log.info("Build Connection success channelId: " + channelId);
            } else {
                log.info("Build Connection fail channelId: " + channelId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.info("连接失败...:" + host + ":" + port + " / " + channelId);
        }

    }

    /**
     * Reflects only the Netty channel state; a channel that is open but unbound still counts as
     * active.
     */
    public boolean isActive() {
        if (channel == null) {
            return false;
        } else if (channel.isOpen() && channel.isActive() && channel.isWritable()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the version from connParam, not from the version field, so setVersion does not change
     * the bind packet.
     */
    public byte[] getBindMessage() {
        String systemID = connParam.getLogin();
        String password = connParam.getPassword();
        String version = connParam.getVersion();
        CmppBind request = new CmppBind(systemID, password,
                version);
        log.info("bind channelId:" + channelId + "," + systemID);
        byte[] buff_in = request.pack();
        return buff_in;
    }

    public byte[] getEnquireLinkMessage() {
        CmppActiveTest request = new CmppActiveTest();
        byte[] buff_in = request.pack();
        return buff_in;
    }

    /**
     * coding defaults to 8 unless msgFmt is non-empty, and Integer.valueOf throws
     * NumberFormatException for non-numeric text. index is zero-based and passed as index + 1, so
     * part 0 of 3 passes 3 and 1.
     */
    public CmppSubmit getSubmitObject(String sourceMdn, String mdn, byte[] content,
                                      int size, int index, String spid, String msgFmt) {

        int coding = 8;
        if (msgFmt != null && !"".equals(msgFmt)) {
            coding = Integer.valueOf(msgFmt);
        }

        CmppSubmit request = new CmppSubmit(0, size, index + 1, 1, 0,
                connParam.getServiceType(), connParam.getFeeUserType(),
                connParam.getFeeTerminalId(), 2, 0, 1, coding,
                connParam.getCorpId(), connParam.getFeeType(),
                connParam.getFee(), "", "",
                sourceMdn, 1, mdn, 0, 0, content, "");

        return request;
    }

    /**
     * Takes the same arguments as the byte[] getSubmitObject but builds the CmppSubmit30 form,
     * chosen by callers when version is "48".
     */
    public CmppSubmit30 getSubmitObject30(String sourceMdn, String mdn, byte[] content,
                                          int size, int index, String spid, String msgFmt) {

        int coding = 8;
        if (msgFmt != null && !"".equals(msgFmt)) {
            coding = Integer.valueOf(msgFmt);
        }

        CmppSubmit30 request = new CmppSubmit30(0, size,
                index + 1, 1, 0, connParam.getServiceType(),
                connParam.getFeeUserType(), connParam.getFeeTerminalId(), 2, 0, 1, coding,
                connParam.getCorpId(), connParam.getFeeType(), connParam.getFee(),
                "", "", sourceMdn, 1, mdn, 0, 0, content, "");

        return request;
    }

    /**
     * Passes fixed 1 and 1 where the byte[] form passes size and index + 1, and its eleventh
     * argument is 0 instead of 1.
     */
    public CmppSubmit getSubmitObject(String sourceMdn, String mdn, String content,
                                      String spid, String msgFmt) {
        int coding = 8;
        if (msgFmt != null && !"".equals(msgFmt)) {
            coding = Integer.valueOf(msgFmt);
        }

        CmppSubmit request = new CmppSubmit(0, 1, 1, 1, 0,
                connParam.getServiceType(), connParam.getFeeUserType(),
                connParam.getFeeTerminalId(), 2, 0, 0, coding,
                connParam.getCorpId(), connParam.getFeeType(),
                connParam.getFee(), "", "", sourceMdn,
                1, mdn, 0, 0,
                content, "");
        return request;
    }

    /**
     * Same argument layout as the String getSubmitObject, built as CmppSubmit30.
     */
    public CmppSubmit30 getSubmitObject30(String sourceMdn, String mdn, String content,
                                          String spid, String msgFmt) {
        int coding = 8;
        if (msgFmt != null && !"".equals(msgFmt)) {
            coding = Integer.valueOf(msgFmt);
        }

        CmppSubmit30 request = new CmppSubmit30(0, 1, 1, 1, 0,
                connParam.getServiceType(), connParam.getFeeUserType(),
                connParam.getFeeTerminalId(), 2, 0, 0, coding,
                connParam.getCorpId(), connParam.getFeeType(),
                connParam.getFee(), "", "",
                sourceMdn, 1, mdn, 0, 0,
                content, "");
        return request;
    }

    /**
     * Builds and sends one part of a split message. The request's sequence id is stored on
     * sendRequest, and its send time is set only when still 0. On failure the result becomes "99"
     * and msgId becomes the sequence id; on success connfailnum is reset.
     */
    public int sendSubmit(SendRequest sendRequest, byte[] conArr, int index) {
        int res = -1;
        String callMdn = sendRequest.getCallMdn();
        String taskId = sendRequest.getTaskId();
        String mdn = sendRequest.getMdn();
        int size = sendRequest.getSize();
        String spid = sendRequest.getSpId();
        long sendTime = sendRequest.getSendTime();
        String id = "";
        String newCallmdn = callMdn;

        String is_only_expand = connParam.getIs_only_expand();
        // When is_only_expand is "1", as many leading characters as accessNumber has are cut off
        // without checking that they match. For example, accessNumber "10690" and callMdn
        // "106901234" give "1234", while callMdn "10690" gives "".
        if ("1".equals(is_only_expand)) {
            String accessNumber = connParam.getAccessNumber();
            if (accessNumber != null) {
                if (accessNumber.length() >= callMdn.length()) {
                    newCallmdn = "";
                } else {
                    newCallmdn = callMdn.substring(accessNumber.length());
                }
            }
        }

        byte[] buff_in;
        if ("48".equals(version)) {
            CmppSubmit30 request = getSubmitObject30(
                    newCallmdn, mdn, conArr, size, index, spid, sendRequest.getMsgFmt());
            // The id comes from the built message's header and is what the caller later holds as
            // sequenceId.
            id = String.valueOf(request.getCmppMessageHeader().getSequenceId().getValue());
            buff_in = request.pack();
        } else {
            CmppSubmit request = getSubmitObject(
                    newCallmdn, mdn, conArr, size, index, spid, sendRequest.getMsgFmt());
            id = String.valueOf(request.getCmppMessageHeader().getSequenceId().getValue());
            buff_in = request.pack();
        }

        sendRequest.setSequenceId(id);
        if (sendTime == 0) {
            sendRequest.setSendTime(System.currentTimeMillis());
        }

        log.info("paId:" + channelId + ",taskId:" + taskId + ",mdn:" + mdn
                + ",callMdn:" + newCallmdn + ",spId:" + spid + ",seqId:" + id);

        String key = "smt_" + channelId + "_" + id;
        // The unstripped callMdn is passed here; sendMessage uses it only in log lines.
        res = sendSubmit(callMdn, mdn, buff_in, 2, taskId);
        if (res == -1) {
            sendRequest.setResult("99");
            sendRequest.setMsgId(id);
            log.info("===================paId:" + channelId + ",taskId:" + taskId + ",mdn:" + mdn
                    + ",callMdn:" + newCallmdn + ",spId:" + spid + ",connfailnum:" + this.connfailnum);
        } else {
            this.connfailnum = 0;
        }

        return res;
    }

    /**
     * Single-message variant that follows the same flow as the byte[] sendSubmit, but builds the
     * message from a String and logs the content.
     */
    public int sendSubmit(SendRequest sendRequest, String content) {
        int res = -1;
        String callMdn = sendRequest.getCallMdn();
        String mdn = sendRequest.getMdn();
        String taskId = sendRequest.getTaskId();
        long sendTime = sendRequest.getSendTime();
        String spid = sendRequest.getSpId();
        String id = "";

        String newCallmdn = callMdn;

        String is_only_expand = connParam.getIs_only_expand();
        if ("1".equals(is_only_expand)) {
            String accessNumber = connParam.getAccessNumber();
            if (accessNumber != null) {
                if (accessNumber.length() >= callMdn.length()) {
                    newCallmdn = "";
                } else {
                    newCallmdn = callMdn.substring(accessNumber.length());
                }
            }
        }

        byte[] buff_in;

        if ("48".equals(version)) {
            CmppSubmit30 request = getSubmitObject30(
                    newCallmdn, mdn, content, spid, sendRequest.getMsgFmt());
            id = String.valueOf(request.getCmppMessageHeader().getSequenceId().getValue());
            buff_in = request.pack();
        } else {
            CmppSubmit request = getSubmitObject(
                    newCallmdn, mdn, content, spid, sendRequest.getMsgFmt());
            id = String.valueOf(request.getCmppMessageHeader().getSequenceId().getValue());
            buff_in = request.pack();
        }

        sendRequest.setSequenceId(id);
        if (sendTime == 0) {
            sendRequest.setSendTime(System.currentTimeMillis());
        }
        log.info("paId:" + channelId + ",taskId:" + taskId + ",mdn:" + mdn
                + ",callMdn:" + newCallmdn + ",spId:" + spid + ",fmt:" +
                sendRequest.getMsgFmt() + ",seqId:" + id + "," + content);

        String key = "smt_" + channelId + "_" + id;
        // Type 2 makes sendMessage require a bound link and apply the reconnect throttle.
        res = sendSubmit(callMdn, mdn, buff_in, 2, taskId);
        if (res == -1) {
            sendRequest.setResult("99");
            sendRequest.setMsgId(id);
            log.info("===================paId:" + channelId + ",taskId:" + taskId + ",mdn:" + mdn
                    + ",callMdn:" + newCallmdn + ",spId:" + spid + ",connfailnum:" + this.connfailnum);
        } else {
            this.connfailnum = 0;
        }

        return res;
    }

    /**
     * type is passed through to sendMessage unchanged, and sourceMdn becomes its accessNum log
     * field.
     */
    public int sendSubmit(String sourceMdn, String mdn, byte[] buff_in, int type,
                          String taskId) {
        int result = sendMessage(buff_in, false, type, taskId, mdn, sourceMdn);

        return result;
    }

    /**
     * Each pass sleeps first, so the first retry comes 20 s after construction. An interrupt is
     * printed and the loop continues.
     */
    public class ConnectWork extends Thread {
        /**
         * Volatile so close, called from another thread, is seen by the loop. It is separate from
         * the outer stop, which only blocks new channels.
         */
        private volatile boolean stop = false;

        public ConnectWork() {
        }

        public void run() {
            while (!stop) {
                try {
                    Thread.sleep(20 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // A bound link skips doConnect; a connected but unbound one is torn down and
                // rebound.
                if (isConnected && isBind) {
                    continue;
                }
                doConnect();
            }
            log.info(channelId + ",ConnectWork stop");
        }

        /**
         * Returns at once. The thread leaves the loop only after its current sleep and any
         * doConnect finish.
         */
        public void close() {
            this.stop = true;
        }
    }

    /**
     * Type 3 needs a bound link, so an unbound connection tries a throttled reconnect before
     * sending.
     */
    public int sendEnquireLink() {
        byte[] buff_in = getEnquireLinkMessage();
        int result = sendMessage(buff_in, true, 3, null, null, null);

        return result;
    }

    public String getConnectionchannelId() {
        return this.channelId;
    }

    /**
     * Ignores the bytes and only resets the missed-heartbeat counter.
     */
    public void recieveEnquireLink(byte[] responseByte) {
        noHeartbeat_num = 0;
    }

    public ConnectionParameter getConnParam() {
        return connParam;
    }

    public void setConnParam(ConnectionParameter connParam) {
        this.connParam = connParam;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public long getLastUseDate() {
        return lastUseDate;
    }

    public void setLastUseDate(long lastUseDate) {
        this.lastUseDate = lastUseDate;
    }

    public int getNoHeartbeat_num() {
        return noHeartbeat_num;
    }

    public void setNoHeartbeat_num(int noHeartbeat_num) {
        this.noHeartbeat_num = noHeartbeat_num;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isStop() {
        return stop;
    }

    /**
     * Setting true stops new channels from doConnect but does not close the current one or stop
     * ConnectWork.
     */
    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     * stop is set first so that any doConnect running later opens nothing. The channel is then
     * closed and ConnectWork told to end.
     */
    public void close() {
        this.stop = true;
        log.info(this.name + " stop:" + this.stop);
        try {
            this.isBind = false;
            closeChannel();
            if (this.connectWork != null) {
                this.connectWork.close();
                this.connectWork = null;
            }
            log.info(name + ",socket is close!");
        } catch (Exception e) {
            log.info(name + ",socket is close!");
        }
    }

    /**
     * The handlers are removed by name, and the finally block still closes and nulls the channel
     * if a removal throws. Names missing from the pipeline are skipped by removeHandler.
     */
    private void closeChannel() {
        try {
            if (channel != null) {
                try {
                    this.removeHandler(IdleStateHandler.class.getSimpleName());
                    this.removeHandler("HeartHandler");
                    this.removeHandler(MessagePacketDecoder.class.getSimpleName());
                    this.removeHandler(CMPPClientHandle.class.getSimpleName());
                    this.removeHandler(LengthFieldBasedFrameDecoder.class.getSimpleName());
                } finally {

                    try {
                        log.info(name + ",channel.close() start");
                        channel.close();
                        log.info(name + ",channel.close() end");
                    } catch (Exception e) {
                    }

                    // With channel null, isActive returns false and later sends through
                    // sendMessage fail until doConnect sets a new channel.
                    channel = null;
                }
            }

        } catch (Exception ex) {
            log.error(name + ",关闭channel出错，reason:" + ex.getMessage());
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public void setBind(boolean isBind) {
        this.isBind = isBind;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Checked with get first because ChannelPipeline.remove throws when no handler has that name.
     * Any other error is logged and ignored.
     */
    private void removeHandler(String handlerName) {
        try {
            if (channel.pipeline().get(handlerName) != null) {
                channel.pipeline().remove(handlerName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error(channelId + ",移除handler失败，handlerName=" + handlerName);
        }
    }

}
