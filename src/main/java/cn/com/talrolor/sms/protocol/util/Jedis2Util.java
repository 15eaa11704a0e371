package cn.com.talrolor.sms.protocol.util;

import redis.clients.jedis.Jedis;

/**
 * The source Redis of cmpp.delRedsi, at redis2.host and redis2.port.
 */
public class Jedis2Util {
    public static Jedis getJedis() {
        return new Jedis(SystemMessage.getString("redis2.host", "127.0.0.1"), SystemMessage.getInteger("redis2.port", 6380));
    }
}
