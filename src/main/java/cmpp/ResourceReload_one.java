/*
 * A background thread that reloads two settings every 5 seconds until close() is called, then sets
 * down. The SPEED key from the systemConstant bundle goes into param, with "50" if the key is
 * missing. A file named by the sudu setting fills speedList and speedMap. The constructor loads
 * both once, so the getters return values before the thread starts.
 */
package cmpp;

import cn.com.talrolor.sms.protocol.util.SystemMessage;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceReload_one extends HookThread {
    private static final MyResourceBundleControl ctl = new MyResourceBundleControl();
    private static Logger logger = LoggerFactory.getLogger(ResourceReload_one.class);
    private static final String BUNDLE_NAME = "systemConstant";
    /**
     * Holds only the "speed" entry, which process() overwrites on each cycle.
     */
    private Map<String, String> param = new HashMap<String, String>();

    private List<String> speedList = new ArrayList<String>();

    private Map<String, String> speedMap = new HashMap<String, String>();

    public ResourceReload_one() {
        process();
        speedprocess();
    }

    public void run() {
        // process and speedprocess share one try, so a failure in process skips the file reload
        // for that cycle. Errors are logged, and the loop continues.
        while (!stop) {
            try {
                process();
                speedprocess();
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                logger.error(e.getMessage(), e);
            }
        }
        logger.info("Speed  is stop");
        down = true;
    }


    /**
     * Each line is split on commas, and field 0 maps to field 2. A line with fewer than three
     * fields throws, and the exception is rethrown as a RuntimeException, so the previous list and
     * map stay. The file is closed either way.
     */
    private void speedprocess() {
        BufferedReader reader1 = null;
        String ll = null;
        List<String> list = new ArrayList<String>();
        Map<String, String> map = new HashMap<String, String>();
        try {
            String sudu = SystemMessage.getString("sudu");
            if (StringUtils.isBlank(sudu)) {
                logger.error("sudu is null");
                return;
            }
            if (!new File(sudu).exists()) {
                logger.error("sudu file is not exists");
                return;
            }
            reader1 = new BufferedReader(new InputStreamReader(
                    new FileInputStream(sudu)));
            while (((ll = reader1.readLine()) != null)) {
                if (ll != null && !"".equals(ll)) {
                    list.add(ll);
                    String[] ss = ll.split(",");
                    map.put(ss[0], ss[2]);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (reader1 != null) {
                try {
                    reader1.close();
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
        // Both fields are replaced together with new objects, and only after the whole file has
        // been read.
        speedList = list;
        speedMap = map;
    }


    private void process() {
        // getBundle sits outside the try. A missing bundle throws to the caller: the constructor
        // fails, or the run loop logs the error.
        ResourceBundle RESOURCE_BUNDLE = getBundle();
        try {
            String speed = RESOURCE_BUNDLE.getString("SPEED");
            param.put("speed", speed);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // A missing or unreadable SPEED key falls back to "50".
            param.put("speed", "50");
        }
        logger.info("Speed is " + JSON.toJSONString(param));
    }

    public Map<String, String> getParam() {
        return param;
    }

    public String getParam(String name) {
        return param.get(name);
    }

    public List<String> getSpeedList() {
        return speedList;
    }

    public void setSpeedList(List<String> speedList) {
        this.speedList = speedList;
    }

    public Map<String, String> getSpeedMap() {
        return speedMap;
    }

    public String getParam(String name, String defaultValue) {
        String value = param.get(name);
        if (StringUtils.isNotBlank(value)) {
            return value;
        }
        return defaultValue;
    }

    public Integer getParam(String name, Integer defaultValue) {
        String value = param.get(name);
        if (StringUtils.isNotBlank(value)) {
            // A value that is not a number throws NumberFormatException. A blank or absent value
            // returns the default.
            return Integer.parseInt(value);
        }
        return defaultValue;
    }

    private static ResourceBundle getBundle() {
        return ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), ctl);
    }

    public void setParam(Map<String, String> param) {
        this.param = param;
    }


    /**
     * Together the two overrides let a cached bundle live only 2000 ms and then be reloaded.
     * Because the run loop sleeps 5 seconds, each cycle reads a fresh bundle.
     */
    private static class MyResourceBundleControl extends ResourceBundle.Control {
        public long getTimeToLive(String baseName, Locale locale) {
            return 2000L;
        }

        public boolean needsReload(String baseName, Locale locale, String format, ClassLoader loader, ResourceBundle bundle, long loadTime) {
            return true;
        }
    }

}
