/*
 * Command-line load test that logs in to a CMPP gateway and submits messages built from the lines
 * of a text file. Settings are read once from SystemMessage. After login and file loading succeed,
 * a CMPPListener thread and an ActiveTestThread share the same connection with the sending loop.
 * The loop sends every line MAXID times through SpeedControlUtil, and logs throughput every 10000
 * sends.
 */
package cmpp;

import cn.com.talrolor.sms.protocol.cmpp.CMPPLoginRespMessage;
import cn.com.talrolor.sms.protocol.cmpp.CMPPSubmitMessage;
import cn.com.talrolor.sms.protocol.util.SequenceGenerator;
import cn.com.talrolor.sms.protocol.util.SystemMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMPPApi {

    private static Logger log = LoggerFactory.getLogger(CMPPApi.class);

    private static FastDateFormat fdf = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Static settings are read once at class load. Their defaults are maxId 1, port 7890 and SPEED
     * 2000.
     */
    private static int MAXID = SystemMessage.getInteger("maxId", 1);
    private static String host = SystemMessage.getString("host");
    private static int port = SystemMessage.getInteger("port", 7890);
    private static String serviceId = SystemMessage.getString("serviceId");
    private static String srcTermId = SystemMessage.getString("srcTermId");
    private static String clientId = SystemMessage.getString("clientId");
    private static String password = SystemMessage.getString("password");
    private static String path = SystemMessage.getString("path");
    private static int SPEED = SystemMessage.getInteger("SPEED", 2000);

    public static void main(String[] args) throws Exception {
        // Format 8 goes with the UCS-2 bytes that are set as each submit's content below.
        byte msgFmt = (byte)8;
        byte needReport = (byte)1;
        int count = 1;
        long sleep = 1;
        cn.com.talrolor.sms.protocol.cmpp.CMPPApi mtApi = new cn.com.talrolor.sms.protocol.cmpp.CMPPApi();
        mtApi.setHost(host);
        mtApi.setPort(port);
        mtApi.setClientId(clientId);
        mtApi.setPassword(password);
        mtApi.setVersion((byte)0X20);
        try {
            CMPPLoginRespMessage resp = mtApi.connect();
            // A null response is treated the same as a non-zero status: the run is refused and
            // ends before any thread starts.
            if (resp == null || resp.getStatus() != 0) {
                log.info("连接失败,status="+(resp == null ? null : resp.getStatus()));
                return ;
            } else {
                log.info("连接成功");
            }
        } catch (Exception e) {
            log.info("网络异常");
            e.printStackTrace();
            return ;
        }
        List<String> list = new ArrayList<String>();
        File initFile = new File(path);
        // A missing file closes the fresh connection and exits before the listener and keepalive
        // threads exist.
        if( !initFile.exists()){
            mtApi.close();
            return;
        }
        try (LineNumberReader reader = new LineNumberReader(new InputStreamReader(new FileInputStream(initFile)))) {
            String line = null;
            int i = 0;
            // Reading stops at the first blank or whitespace-only line as well as at end of file,
            // so any lines after a blank one are never loaded.
            while (StringUtils.isNotBlank(line = reader.readLine())) {
                if (StringUtils.isNotBlank(line)) {
                    list.add(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            mtApi.close();
            return;
        }
        // Both threads start only after login and file loading, and they use the same connection
        // as the loop below.
        new Thread(new CMPPListener(mtApi)).start();
        new Thread(new ActiveTestThread(mtApi)).start();

        //发送
        long begin = System.currentTimeMillis();
        int n = 0;
        // The label lets a send failure leave both loops at once.
        send:
        for (int i = 0; i < MAXID; i++) {
            for(String t:list){
                try {
                    // The throttle runs before each submit, so the SPEED limit also covers the
                    // first message.
                    SpeedControlUtil.controlSpeed(SPEED);
                    CMPPSubmitMessage submit = new CMPPSubmitMessage();
                    submit.setSequenceNumber(SequenceGenerator.nextSequence());
                    int rs = (int)((Math.random() * 8 + 1) * Math.pow(10, 7));
                    String phone = "13000000000";
                    String sub = "";
                    String msgContent = "【测试】你好2，手机号码："+phone+"，时间："+fdf.format(new Date());
                    // Each line is "phone,sub,content". For example, "P,S,Hello" uses all three
                    // fields, while "P" alone keeps the default timestamped content.
                    String[] split = t.split(",");
                    if(split.length > 0){
                        phone = split[0];
                    }
                    if(split.length > 1){
                        sub = split[1];
                    }
                    if(split.length > 2){
                        msgContent = split[2];
                    }
                    String[] mobiles = new String[]{phone};
                    submit.setSrcId(srcTermId);
                    submit.setServiceId(serviceId);
                    submit.setDestTermIdArray(mobiles);
                    submit.setMsgFmt(msgFmt);
                    // UCS-2 gives two bytes per character, so a 70-character text becomes 140
                    // bytes.
                    submit.setBMsgContent(msgContent.getBytes("iso-10646-ucs-2"));
                    mtApi.sendMsg(submit);
                    n++;
                    if (n % 10000 == 0) {
                        final long duration = System.currentTimeMillis() - begin;
                        begin = System.currentTimeMillis();
                        // Messages per second over the last 10000: 10000 in 4500 ms logs 2222.
                        log.debug("TestCMPPApi2 speed:" + (10000L * 1000 / duration));
                    }
                } catch (Exception e) {
                    log.error("发送消息异常:" + e.getMessage(), e);
                    e.printStackTrace();
                    // A failed send closes the connection and ends the sending, as every later
                    // send would fail too.
                    mtApi.close();
                    break send;
                }
            }
        }
        // After the first 10000 sends, begin has been reset, so this duration covers only the
        // sends since the last 10000 mark.
        final long duration = System.currentTimeMillis() - begin;
        log.info("duration:" + duration);
    }
}
