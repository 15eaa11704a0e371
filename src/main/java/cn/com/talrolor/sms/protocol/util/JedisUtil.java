package cn.com.talrolor.sms.protocol.util;

import redis.clients.jedis.Jedis;

/**
 * The target Redis of cmpp.delRedsi, at redis.host and redis.port.
 */
public class JedisUtil {
    public static Jedis getJedis() {
        return new Jedis(SystemMessage.getString("redis.host", "127.0.0.1"), SystemMessage.getInteger("redis.port", 6379));
    }
}
