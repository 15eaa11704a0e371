/*
 * Sends a CMPP active-test message over the shared connection every 10 seconds to keep the link
 * checked while idle. A failed send ends the thread. An interrupted sleep is printed, and the loop
 * carries on.
 */
package cmpp;

import cn.com.talrolor.sms.protocol.cmpp.CMPPActiveTestMessage;

import java.io.IOException;

public class ActiveTestThread implements Runnable{
    private cn.com.talrolor.sms.protocol.cmpp.CMPPApi api;
    public ActiveTestThread(cn.com.talrolor.sms.protocol.cmpp.CMPPApi api){
        this.api = api;
    }
    public void run() {
        while(true){
            CMPPActiveTestMessage active = new CMPPActiveTestMessage();
            try {
                api.sendMsg(active);
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
