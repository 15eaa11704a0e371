/*
 * Load-tests a CMPP gateway. It reads host, port, credentials and limits from SystemMessage, logs
 * in through CMPPApi, starts two helper threads on the same connection, and then submits MAXID
 * messages to random numbers. Each message is throttled by SpeedControlUtil and sent either whole
 * or as UCS2 long-message parts built by SPLongMsgTool. Every 10000 sends the loop logs its rate,
 * and a send error closes the connection and ends the loop.
 */
package cmpp;

import cn.com.talrolor.sms.protocol.cmpp.CMPPLoginRespMessage;
import cn.com.talrolor.sms.protocol.cmpp.CMPPSubmitMessage;
import cn.com.talrolor.sms.protocol.util.SequenceGenerator;
import cn.com.talrolor.sms.protocol.util.SystemMessage;

import java.util.Date;
import java.util.Random;

import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestCMPPApi {
    private static Logger log = LoggerFactory.getLogger(TestCMPPApi.class);
    private static  FastDateFormat fdf = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Defaults apply when a key is absent: 5000 messages, port 7890, source number 10690000 and
     * 2000 messages per second.
     */
    private static int MAXID = SystemMessage.getInteger("maxId", 5000);
    private static String host = SystemMessage.getString("host");
    private static int port = SystemMessage.getInteger("port",7890);
    private static String serviceId = SystemMessage.getString("serviceId");
    private static  String srcTermId = SystemMessage.getString("srcTermId","10690000");
    private static String clientId = SystemMessage.getString("clientId");
    private static String password = SystemMessage.getString("password");
    private static int SPEED = SystemMessage.getInteger("SPEED",2000);


    public static void main(String[] args) throws Exception {
        byte msgFmt = 8;   //消息格式
        byte needReport = 1; //是否要求状态报告
        int count = 1;
        long sleep = 1L;
        cn.com.talrolor.sms.protocol.cmpp.CMPPApi mtApi = new cn.com.talrolor.sms.protocol.cmpp.CMPPApi();
        mtApi.setHost(host);
        mtApi.setPort(port);
        mtApi.setClientId(clientId);
        mtApi.setPassword(password);
        mtApi.setVersion((byte) 0x20);
        try {
            CMPPLoginRespMessage resp = mtApi.connect();
            // A null response also reaches the else branch, where resp.getStatus() throws; the
            // catch below then logs it as a network error and returns.
            if (resp != null && resp.getStatus() == 0) {
                log.info("连接成功");
            } else {
                log.info("连接失败,status=" + resp.getStatus());
                return;
            }
        } catch (Exception e) {
            log.info("网络异常");
            e.printStackTrace();
            return;
        }
        // Started only after a successful login; both receive the same mtApi that the send loop
        // uses.
        new Thread(new CMPPListener(mtApi)).start();
        new Thread(new ActiveTestThread(mtApi)).start();
        long begin = System.currentTimeMillis();
        int n = 0;
        for (int i = 0; i < MAXID; i++) {
            try {
                // 控制速度
                SpeedControlUtil.controlSpeed(SPEED);
                CMPPSubmitMessage submit = new CMPPSubmitMessage();

                    // Math.random()*8+1 lies in [1, 9), so rs runs from 10000000 to 89999999:
                    // always eight digits, giving an eleven-digit number after 137.
                    int rs = (int)((Math.random() * 8 + 1) * Math.pow(10, 7));
                String phone = "137"+String.valueOf(rs);
                String[] mobiles = {phone};
                    String msgContent = "【测试】你好，手机号码："+phone+"，时间："+fdf.format(new Date());
                // A character-based part estimate; only a result above 1 takes the long-message
                // path.
                int size = getLen(msgContent);
                if(size > 1){

                    byte[][] conArr = SPLongMsgTool.getMsgContent(msgContent);
                    // The same submit object is refilled for each part, each time with a fresh
                    // sequence number and the raw part bytes.
                    for(int j = 0; j < conArr.length; j++) {
                        submit.setSequenceNumber(SequenceGenerator.nextSequence());
                        submit.setSrcId(srcTermId);
                        submit.setServiceId(serviceId);
                        submit.setMsgSrc(clientId);
                        submit.setDestTermIdArray(mobiles);
                        submit.setMsgFmt(msgFmt);
                        submit.setBMsgContent(conArr[j]);
                        mtApi.sendMsg(submit);
                        log.info("长短信第" + j + "条发送消息成功:" + submit);
                    }

                }else{
                    // Short message: the text goes in as a String through setMsgContent rather
                    // than as prepared bytes.
                    submit.setSequenceNumber(SequenceGenerator.nextSequence());
                    submit.setSrcId(srcTermId);
                    submit.setServiceId(serviceId);
                    submit.setMsgSrc(clientId);
                    submit.setDestTermIdArray(mobiles);
                    submit.setMsgFmt(msgFmt);
                    submit.setMsgContent(msgContent);
                    mtApi.sendMsg(submit);
                    log.info("发送消息成功:" + submit);
                }

                n++;

                // Rate over the last 10000 sends is 10000*1000/duration, so 10000 sends in 5000 ms
                // logs 2000 per second; begin is then reset for the next window.
                if (n%10000 == 0) {
                    long duration = System.currentTimeMillis() - begin;
                    begin = System.currentTimeMillis();
                    log.info("TestCMPPApi2 speed:"+10000L*1000/duration);
                }
            } catch (Exception e) {
                log.error("发送消息异常:" + e.getMessage(), e);
                e.printStackTrace();
                // Closes the connection and stops sending, as every later send would fail too.
                mtApi.close();
                break;
            }

        }
        // begin was reset at each report, so this covers only the time since the last
        // 10000-message mark, or the whole run if fewer were sent.
        long duration = System.currentTimeMillis() - begin;
        log.info("duration:" + duration);

    }

    /**
     * Up to 70 characters is one part; beyond that each 67 characters start another: 71 gives
     * 70/67+1 = 2, 134 gives 2 and 135 gives 3.
     */
    private static int getLen(String smsContent){
        int length=1;
        if(smsContent.length()<=70){
            length=1;
        }else{
            length=((smsContent.length()-1)/67+1);
        }
        return length;
    }
    /**
     * Six digits, each 0 to 8, since nextInt(9) never returns 9.
     */
    public static String getStringRandom() {
        Random random = new Random();
        String str = String.valueOf(random.nextInt(9));
        for (int i = 0; i < 5; i++) {
            str = str + random.nextInt(9);
        }
        return str;
    }
}
