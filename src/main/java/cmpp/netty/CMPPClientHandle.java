/*
 * Takes each inbound message object, casts it to a byte array and hands it to a shared fixed-size
 * thread pool, where its CMPP header is decoded and the command id picks the work. Bind and
 * active-test responses go to the CMPPConnection2 stored on the channel. Submit responses,
 * deliveries and status reports are decoded and logged as JSON. Deliveries and active tests are
 * acknowledged by writing a packed response back through the same context. The connection's
 * version string selects the 3.0 or the older message classes, and the pool and its queue are
 * static, so every handler instance shares them.
 */
package cmpp.netty;

import cn.com.talrolor.sms.channel.cmpp.CmppActiveTest;
import cn.com.talrolor.sms.channel.cmpp.CmppActiveTestResp;
import cn.com.talrolor.sms.channel.cmpp.CmppCommon;
import cn.com.talrolor.sms.channel.cmpp.CmppDeliver;
import cn.com.talrolor.sms.channel.cmpp.CmppDeliver30;
import cn.com.talrolor.sms.channel.cmpp.CmppDeliverReport;
import cn.com.talrolor.sms.channel.cmpp.CmppDeliverReport30;
import cn.com.talrolor.sms.channel.cmpp.CmppDeliverResp;
import cn.com.talrolor.sms.channel.cmpp.CmppDeliverResp30;
import cn.com.talrolor.sms.channel.cmpp.CmppMessageHeader;
import cn.com.talrolor.sms.channel.cmpp.CmppSubmitResp;
import cn.com.talrolor.sms.channel.cmpp.CmppSubmitResp30;
import cn.com.talrolor.sms.channel.cmpp.Entity;
import cn.com.talrolor.sms.protocol.util.ByteUtil;
import cn.com.talrolor.sms.protocol.util.SystemMessage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.Attribute;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.log4j.Logger;

public class CMPPClientHandle extends ChannelInboundHandlerAdapter
{
    private static Logger log = Logger.getLogger(CMPPClientHandle.class);

    public static String expired = SystemMessage.getString("expired");
    
    public static String local_path = SystemMessage.getString("ftp.path");

    /**
     * Pool size is read from the "submitRespThread" setting and defaults to 200. It is used as
     * both core and maximum size, so the thread count stays fixed.
     */
    private static int submitRespThreadSize = SystemMessage.getInteger("submitRespThread", 200);

    /**
     * Tasks wait here when all pool threads are busy. The no-argument LinkedBlockingQueue is
     * capped only at Integer.MAX_VALUE, so the pool queues rather than rejects under load.
     * channelRead reports its size as the backlog.
     */
    public static LinkedBlockingQueue<Runnable> cmppqueue = new LinkedBlockingQueue<Runnable>();

    public static ThreadNameFactory threadNameFactory = new ThreadNameFactory("cmpp");

    /**
     * FastDateFormat is thread-safe, so this one static instance can be used from every pool
     * thread. It formats arrival times as 14 digits, year down to second.
     */
    public static FastDateFormat REPORT_FORMAT = FastDateFormat.getInstance("yyyyMMddHHmmss");

    /**
     * Keep-alive is 0 ms, but since core equals maximum no thread is ever idle-reclaimed.
     */
    private static ExecutorService cmppThreadPool = new ThreadPoolExecutor(submitRespThreadSize, submitRespThreadSize,
            0L, TimeUnit.MILLISECONDS, cmppqueue, threadNameFactory);

    /**
     * Wall-clock minute number of the last backlog log line. The initializer creates a new handler
     * per channel, so this throttle is per channel.
     */
    private long min = 0L;

    /**
     * Runs on the Netty I/O thread and only queues a task, so decoding and logging never block the
     * event loop.
     */
    public void channelRead(final ChannelHandlerContext ctx, final Object source) throws Exception
    {
        // The backlog is logged only when 1000 or more tasks wait, and at most once per minute.
        // For example, 125000 ms gives 125000/1000/60 = 2; the next line is logged once the minute
        // number changes to 3.
        if (cmppqueue.size() >= 1000) {
            long min1 = System.currentTimeMillis() / 1000 / 60;
            if (min1 != min) {
                log.info("cmpp poolsize:" + cmppqueue.size());
                min = min1;
            }
        }
        // The connection is read here on the I/O thread and captured by the task, so the task sees
        // the object attached at read time.
        final Attribute<CMPPConnection2> channelAttr = ctx.channel().attr(CMPPConnection2.key);
        final CMPPConnection2 conn = channelAttr.get();
        System.out.println(conn);
        cmppThreadPool.execute(new Runnable()
        {
            public void run()
            {
                // The -2 placeholder is replaced by the declared message length once the header
                // has been parsed.
                int length = -2;
                byte[] buff = (byte[]) source;
                try {
                    long begin = System.currentTimeMillis();
                    CmppMessageHeader smh = new CmppMessageHeader();
                    // A negative result means the header could not be read, and the channel is
                    // closed instead of skipping the message.
                    int ret = smh.unpack(buff, buff.length);
                    if (ret < 0) {
                        close(ctx);
                        return;
                    }
                    long cmd = smh.getCommandId().getValue();
                    long msgLength = smh.getMessageLength().getValue();
                    // If the declared total length is larger than the bytes received, or is zero,
                    // the message is dropped without any reply and without closing the channel.
                    length = (int) msgLength;
                    if (length > buff.length) {
                        return;
                    }
                    if (length == 0) {
                        return;
                    }
                    String channelId = conn.channelId;
                    log.info(channelId + " Recieve message cmd : "
                        + Integer.toHexString((int) cmd) + " size : " + length);
                    // Command ids not listed here match no case and are ignored.
                    switch ((int) cmd) {
                        case CmppCommon.CMD_BIND_RESP:
                            // The raw PDU is handed to the connection, which does its own
                            // decoding.
                            conn.recieveBind(buff);
                            break;
                        case CmppCommon.CMD_ACTIVETEST_RESP:
                            conn.recieveEnquireLink(buff);
                            break;
                        case CmppCommon.CMD_SUBMIT_RESP:
                        {
                            String seqId = "";
                            String msgID = "";
                            long result = 0L;
                            // version "48" is 0x30, i.e. CMPP 3.0
                            if ("48".equals(conn.getVersion())) {
                                CmppSubmitResp30 resp = new CmppSubmitResp30();
                                // If the body fails to unpack, the break skips the JSON log for
                                // this response.
                                int unpackRet = resp.unpack(buff, buff.length);
                                if (unpackRet < 0) {
                                    break;
                                }
                                seqId = String.valueOf(resp.getCmppMessageHeader().getSequenceId().getValue());
                                byte[] msgId = resp.getMsgId();
                                result = resp.getResult();
                                // The binary message id is turned into a hex string so it can go
                                // into the JSON record.
                                msgID = ByteUtil.byteArrayToHexString(msgId);
                            }
                            else {
                                CmppSubmitResp resp = new CmppSubmitResp();
                                int unpackRet = resp.unpack(buff, buff.length);
                                if (unpackRet < 0) {
                                    break;
                                }
                                seqId = String.valueOf(resp.getCmppMessageHeader().getSequenceId().getValue());
                                byte[] msgId = resp.getMsgId();
                                result = resp.getResult();
                                msgID = ByteUtil.byteArrayToHexString(msgId);
                            }
                            // Every value is stored as a string, including the numeric result.
                            JSONObject json = new JSONObject();
                            json.put("seqId", seqId);
                            json.put("msgId", msgID);
                            json.put("channelId", channelId);
                            json.put("result", String.valueOf(result));
                            String json_str = json.toJSONString();
                            long mqlen = 0L;
                            // Duration is counted from when the task started, so time spent
                            // waiting in the queue is not included.
                            long duration = System.currentTimeMillis() - begin;
                            log.info(json_str + ",d:" + duration + ",len:" + mqlen);
                            break;
                        }
                        case CmppCommon.CMD_DELIVER:
                            // Both deliver objects are built up front because the status-report
                            // branch below reads the message id from whichever one the version
                            // selected.
                            String newSrcMdn = "";
                            CmppDeliver30 deliver30 = new CmppDeliver30();
                            CmppDeliver deliver = new CmppDeliver();
                            long seq;
                            String callMdn;
                            byte[] content;
                            long registeredDelivery;
                            // Sequence id, destination id, content and the registered-delivery
                            // flag are taken from the decoded deliver. The registered-delivery
                            // flag decides between the mobile-originated path and the
                            // status-report path.
                            if ("48".equals(conn.getVersion())) {
                                deliver30.unpack(buff, buff.length);
                                 seq = deliver30.getCmppMessageHeader().getSequenceId()
                                    .getValue();
                                 callMdn = deliver30.getDestId();
                                 content = deliver30.getMessageContent();
                                registeredDelivery = deliver30.getRegisteredDelivery();
                                // In CMPP a registered-delivery value of 0 marks an ordinary
                                // mobile-originated message, not a status report.
                                if (registeredDelivery == 0L)
                                {
                                    byte[] msgId = deliver30.getMsgId();
                                    String msgID = ByteUtil.byteArrayToHexString(msgId);
                                    String srcMdn = deliver30.getSrcTerminalId();
                                    long msgFmt = deliver30.getMsgFmt();
                                    // A leading country code "86" is removed from the sender
                                    // number, so "86123" becomes "123". Other numbers pass through
                                    // unchanged.
                                    if (srcMdn.startsWith("86")) {
                                        newSrcMdn = srcMdn.substring(2);
                                    }
                                    else {
                                        newSrcMdn = srcMdn;
                                    }
                                    DeliverReply deliverReply = new DeliverReply(newSrcMdn,
                                            content, callMdn, msgID, String.valueOf(msgFmt));
                                    log.info(JSON.toJSONString(deliverReply) + ",c:" + channelId
                                        + ",d:" + (System.currentTimeMillis() - begin) + ",len:");
                                    // The acknowledgement echoes the deliver's sequence id and
                                    // message id with result 0.
                                    CmppDeliverResp30 response = new CmppDeliverResp30(seq,
                                            msgId, 0);
                                    byte[] buff_in = response.pack();
                                    try {
                                        ctx.writeAndFlush(Unpooled.copiedBuffer(buff_in));
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Breaking here leaves the switch, so the status-report
                                    // handling below is not run for an ordinary message.
                                    break;
                                }
                            }
                            else {
                                deliver.unpack(buff, buff.length);
                                seq = deliver.getCmppMessageHeader().getSequenceId().getValue();
                                callMdn = deliver.getDestId();
                                content = deliver.getMessageContent();
                                registeredDelivery = deliver.getRegisteredDelivery();
                                if (registeredDelivery == 0L)
                                {
                                    byte[] msgId = deliver.getMsgId();
                                    String msgID = ByteUtil.byteArrayToHexString(msgId);
                                    String srcMdn = deliver.getSrcTerminalId();
                                    long msgFmt = deliver.getMsgFmt();
                                    if (srcMdn.startsWith("86")) {
                                        newSrcMdn = srcMdn.substring(2);
                                    }
                                    else {
                                        newSrcMdn = srcMdn;
                                    }
                                    DeliverReply deliverReply = new DeliverReply(newSrcMdn,
                                            content, callMdn, msgID, String.valueOf(msgFmt));
                                    log.info(JSON.toJSONString(deliverReply) + ",c:" + channelId
                                        + ",d:" + (System.currentTimeMillis() - begin) + ",len:");
                                    CmppDeliverResp response = new CmppDeliverResp(seq,
                                            msgId, 0);
                                    byte[] buff_in = response.pack();
                                    try {
                                        ctx.writeAndFlush(Unpooled.copiedBuffer(buff_in));
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                            }
                            // Only a flag of 1 is handled as a status report. Any other value gets
                            // no reply and no log.
                            if (registeredDelivery == 1L)
                                if ("48".equals(conn.getVersion())) {
                                    CmppDeliverReport30 report = new CmppDeliverReport30();
                                    // For a status report, the message content itself holds the
                                    // report structure, so it is unpacked from content rather than
                                    // from buff.
                                    report.unpack(content, content.length);
                                    byte[] msgId = report.getMsgId();
                                    // The acknowledgement carries the deliver's own message id.
                                    // The JSON below carries the message id found inside the
                                    // report.
                                    byte[] rptmsgId = deliver30.getMsgId();
                                    String stat = report.getStat();
                                    String mdn = report.getDestTerminalId();
                                    String msgID = ByteUtil.byteArrayToHexString(msgId);
                                    // The acknowledgement is written before the report is logged,
                                    // so a failure while building the log entry does not withhold
                                    // the reply.
                                    CmppDeliverResp30 response = new CmppDeliverResp30(seq,
                                            rptmsgId, 0);
                                    byte[] buff_in = response.pack();
                                    try {
                                        ctx.writeAndFlush(Unpooled.copiedBuffer(buff_in));
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    DeliverReport deliverReport = new DeliverReport(0,
                                            mdn, callMdn, msgID, stat);
                                    // Arrival time is the local clock when this task runs, not a
                                    // time taken from the report.
                                    String arrive_time = REPORT_FORMAT
                                        .format(new Date());
                                    deliverReport.setAtime(arrive_time);
                                    String reportJson = JSON.toJSONString(deliverReport);
                                    long duration1 = System.currentTimeMillis() - begin;
                                    log.info(reportJson + ",c:" + channelId
                                        + ",d:" + duration1 + ",len:");
                                }
                                else
                                {
                                    // Same flow as the 3.0 branch, using the older report and
                                    // response classes.
                                    CmppDeliverReport report = new CmppDeliverReport();
                                    report.unpack(content, content.length);
                                    byte[] msgId = report.getMsgId();
                                    byte[] rptmsgId = deliver.getMsgId();
                                    String stat = report.getStat();
                                    String mdn = report.getDestTerminalId();
                                    String msgID = ByteUtil.byteArrayToHexString(msgId);
                                    // The reply again echoes the deliver's sequence id and its own
                                    // message id with result 0.
                                    CmppDeliverResp response = new CmppDeliverResp(seq,
                                            rptmsgId, 0);
                                    byte[] buff_in = response.pack();
                                    try {
                                        ctx.writeAndFlush(Unpooled.copiedBuffer(buff_in));
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    DeliverReport deliverReport = new DeliverReport(0,
                                            mdn, callMdn, msgID, stat);
                                    String arrive_time = REPORT_FORMAT
                                        .format(new Date());
                                    deliverReport.setAtime(arrive_time);
                                    String reportJson = JSON.toJSONString(deliverReport);
                                    long duration1 = System.currentTimeMillis() - begin;
                                    log.info(reportJson + ",c:" + channelId
                                        + ",d:" + duration1 + ",len:");
                                }
                            break;
                        // The gateway's link check is answered with a response carrying the same
                        // sequence id. As the last case it needs no break.
                        case CmppCommon.CMD_ACTIVETEST:
                            CmppActiveTest activeTest = new CmppActiveTest();
                            activeTest.unpack(buff, buff.length);
                            long sequenceId = activeTest.getCmppMessageHeader().getSequenceId().getValue();
                            CmppActiveTestResp activeResponse = new CmppActiveTestResp(sequenceId);
                            byte[] active_buff_in = activeResponse.pack();
                            ctx.writeAndFlush(Unpooled.copiedBuffer(active_buff_in));
                    }
                }
                catch (Exception e) {
                    // Any exception ends only this task. It is logged with the PDU bytes as
                    // rendered by Entity.getByteString, and the channel stays open.
                    log.error(e.getMessage() + " error pdu:" + Entity.getByteString(buff), e);
                }
            }
        });
    }

    /**
     * Closes the channel that delivered the message whose header could not be read.
     */
    public void close(ChannelHandlerContext ctx)
    {
        ctx.close();
    }
}
