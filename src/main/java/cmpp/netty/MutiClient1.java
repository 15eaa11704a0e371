/*
 * Runs a manual send through two channels: main builds two parameter sets, creates two connections
 * per set and pushes one JSON message through each of the four. sendMsg parses the JSON and lets
 * processObject turn it into SendRequest objects. It then stamps each request with the current
 * time and hands it to the connection's sendSubmit. processObject reads the message fields by key
 * and yields at most one request, or none when callMdn is empty or size does not parse.
 */
package cmpp.netty;

import cn.com.talrolor.sms.protocol.util.SystemMessage;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MutiClient1 {

    public static void main(String[] args) {
        ConnectionParameter param = new ConnectionParameter();
        param.setChannelId("1");
        param.setAccessNumber("10690100");
        param.setIp(SystemMessage.getString("channel1.ip", "203.0.113.10"));
        param.setPort(7890);
        param.setLogin("100001");
        param.setPassword("PASSWORD_PLACEHOLDER");
        param.setCorpId("100001");
        param.setServiceType("10690100");
        param.setSendSpeed("200");
        param.setSocketNum("2");
        param.setVersion("32");
        Connection[] connections = new Connection[2];
        // Both connections share the one param object and are named from the channel id and loop
        // index, giving c-1-0 and c-1-1.
        for (int i = 0; i < 2; i++) {
            String paId =param.getChannelId();
            connections[i] = new CMPPConnection2(param, "c-"+paId+"-" + i);
        }
        ConnectionParameter param1 = new ConnectionParameter();
        param1.setChannelId("2");
        param1.setAccessNumber("10690100");
        param1.setIp(SystemMessage.getString("channel2.ip", "203.0.113.20"));
        param1.setPort(7890);
        param1.setLogin("100001");
        param1.setPassword("PASSWORD_PLACEHOLDER");
        param1.setCorpId("100001");
        param1.setServiceType("10690100");
        param1.setSendSpeed("200");
        param1.setSocketNum("2");
        param1.setVersion("32");
        Connection[] connections1 = new Connection[2];
        for (int i = 0; i < 2; i++) {
            String paId =param1.getChannelId();
            connections1[i] = new CMPPConnection2(param1, "c-"+paId+"-" + i);
        }
        // These keys must match the ones processObject reads. Absent keys such as sn, msgFmt and
        // again_send come back null, and size "1" parses to 1.
        JSONObject json = new JSONObject();
        json.put("source", "api");
        json.put("mdn", "13000000000");
        json.put("spId","1");
        json.put("content", "【测试】123");
        json.put("taskId", "123");
        json.put("callMdn", "10690000");
        json.put("size", "1");
        json.put("uId", "");
        json.put("version", "smsapp");
        String msg = json.toString();
        // The third argument becomes the request's channel id, so it matches the channel of the
        // connection it is sent on.
        sendMsg(msg, connections[0], "1");
        sendMsg(msg, connections[1], "1");
        sendMsg(msg, connections1[0], "2");
        sendMsg(msg, connections1[1], "2");
    }

    /**
     * Only requests built by processObject are sent, and an empty list sends nothing.
     */
    public static void sendMsg(String msg,Connection connection,String paId) {
        JSONObject json = JSONObject.parseObject(msg);
        List<SendRequest> sendRequestList = processObject(json, paId);
        if (sendRequestList != null && sendRequestList.size() > 0) {
            // With several requests, each goes out as bytes with its num through the
            // three-argument sendSubmit. A single request goes out as its String content through
            // the two-argument form. processObject adds at most one request, so calls from this
            // class take the single form.
            if (sendRequestList.size() > 1) {
                for(int j = 0; j < sendRequestList.size(); j++){
                    SendRequest sendRequest = sendRequestList.get(j);
                    int num = sendRequest.getNum();
                    byte[] conArr = sendRequest.getContentByte();
                    sendRequest.setContentByte(conArr);
                    // Send time is stamped just before each submit, one reading per request.
                    sendRequest.setSendTime(System.currentTimeMillis());
                    connection.sendSubmit(sendRequest, conArr, num);
                }


            } else {
                SendRequest sendRequest = sendRequestList.get(0);
                String content = sendRequest.getContent();
                sendRequest.setSendTime(System.currentTimeMillis());
                connection.sendSubmit(sendRequest, content);
            }
        }
    }


    /**
     * Builds send requests from a JSON message; nothing is built without a callMdn.
     */
    public static List<SendRequest> processObject(JSONObject obj,String paId) {
        List<SendRequest> sendRequestList = new ArrayList<SendRequest>();
        try {
            String spid = obj.getString("spId");
            String mdn = obj.getString("mdn");
            String content = obj.getString("content");
            String taskid = obj.getString("taskId");
            String callMdn = obj.getString("callMdn");
            String csize = obj.getString("size");
            String source = obj.getString("source");
            String sn = obj.getString("sn");
            String msgFmt = obj.getString("msgFmt");
            String again_send = obj.getString("again_send");
            String userId = obj.getString("uId");
            // size is parsed before the callMdn check. A missing or non-numeric size therefore
            // throws, the catch prints the trace, and an empty list comes back even when callMdn
            // is present.
            int size=Integer.valueOf(csize);
            if (null == callMdn || "".equals(callMdn)) {
                return sendRequestList;
            }
            String signName="";
            // signName is always empty and num is 0, while paId fills the channel id.
            SendRequest request = new SendRequest(spid, mdn, content, taskid, callMdn, paId, source, size, 0, sn,msgFmt,again_send,signName,userId);
            sendRequestList.add(request);
        } catch (Exception e) {
        		e.printStackTrace();
        }
        return sendRequestList;
    }
}
