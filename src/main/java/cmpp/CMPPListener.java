/*
 * Runs on its own thread and reads every incoming message from the connection it shares with the
 * sender. Active-test requests are answered, and submit responses and status reports are logged.
 * Deliveries are acknowledged, and their contents are printed when they are ordinary messages. A
 * null receive or any exception closes the connection and ends the thread.
 */
package cmpp;

import cn.com.talrolor.sms.protocol.cmpp.CMPPActiveTestMessage;
import cn.com.talrolor.sms.protocol.cmpp.CMPPActiveTestRespMessage;
import cn.com.talrolor.sms.protocol.cmpp.CMPPBaseMessage;
import cn.com.talrolor.sms.protocol.cmpp.CMPPDeliverMessage;
import cn.com.talrolor.sms.protocol.cmpp.CMPPDeliverRespMessage;
import cn.com.talrolor.sms.protocol.cmpp.CMPPReportData;
import cn.com.talrolor.sms.protocol.cmpp.CMPPSubmitRespMessage;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class CMPPListener implements Runnable {

    private static Logger log = LogManager.getLogger("recv");
    private cn.com.talrolor.sms.protocol.cmpp.CMPPApi api;
    private ConcurrentHashMap<String, Long> map = new ConcurrentHashMap<String, Long>();

    public CMPPListener(cn.com.talrolor.sms.protocol.cmpp.CMPPApi api){
        this.api = api;
    }
    /**
     * 1、不断地接收消息，如果消息时激活测试，那么则发送激活测试响应消息
     * 2、不断地接收消息，如果消息时状态报告，那么则发送状态报告响应消息
     */

    public void run() {
        try{
            while(true){
                // A null message is taken as the end of the connection.
                CMPPBaseMessage baseMsg = api.receiveMsg();
                if(baseMsg == null){
                    this.api.close();
                    break;
                }
                if(baseMsg instanceof CMPPActiveTestMessage){
                    CMPPActiveTestRespMessage resp = new CMPPActiveTestRespMessage();
                    // The response reuses the request's sequence number so the peer can match it.
                    resp.setSequenceNumber(baseMsg.getSequenceNumber());
                    api.sendMsg(resp);
                } else if(baseMsg instanceof CMPPActiveTestRespMessage){
                }
                if(baseMsg instanceof CMPPSubmitRespMessage){
                    CMPPSubmitRespMessage resp = (CMPPSubmitRespMessage)baseMsg;
                    log.info("提交响应"+resp+",耗时：");
                }
                if(baseMsg instanceof CMPPDeliverMessage){
                    CMPPDeliverMessage deliver = (CMPPDeliverMessage)baseMsg;
                    CMPPDeliverRespMessage deliverResp = new CMPPDeliverRespMessage();
                    // The acknowledgement repeats the delivery's msgId and sequence number with
                    // status 0. It is sent before the content is handled, so a failure during
                    // logging still leaves the delivery acknowledged.
                    deliverResp.setMsgId(deliver.getMsgId());
                    deliverResp.setSequenceNumber(deliver.getSequenceNumber());
                    deliverResp.setStatus((byte)0);
                    api.sendMsg(deliverResp);
                    // An isReport of 0 marks an ordinary incoming message; any other value is read
                    // as a status report.
                    if(deliver.getIsReport() == 0){
                        System.out.println(deliver.getSrcTermId());
                        System.out.println(deliver.getDestTermId());
                        System.out.println(deliver.getMsgContent());
                    }else{
                        CMPPReportData report = deliver.getReport();
                        log.info(report.toString()+",耗时：");
                    }
                }
            }
        } catch (Exception e) {
            log.error("接收消息异常:" + e.getMessage(), e);
            e.printStackTrace();
            this.api.close();
        }
    }
}
