/*
 * Moves data from one Redis server to another. It drains the list http_bill_time from the source
 * with pipelined pops and appends the values to the same list on the target. It then copies five
 * named hashes field by field to the target and deletes each one from the source. Pipelined
 * replies are read only after sync.
 */
package cmpp;

import cn.com.talrolor.sms.protocol.util.Jedis2Util;
import cn.com.talrolor.sms.protocol.util.JedisUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;

public class delRedsi {
    public static void main(String[] args) {
       // jedis is the target and jedis1 the source; both are closed at the end, or on an error.
       try (Jedis jedis = JedisUtil.getJedis();
        Jedis jedis1 = Jedis2Util.getJedis()) {

        Pipeline pipelined = jedis.pipelined();
        Pipeline pipelined1 = jedis1.pipelined();
        // The length is read once, and the loop queues exactly that many pops.
        Long llen = jedis1.llen("http_bill_time");
         List<Response<String>> list = new ArrayList<>();
        for (int i = 0; i < llen; i++) {
            // 取出key
            Response<String> entry = pipelined1.lpop("http_bill_time");
            list.add(entry);
        }
       // Response values can be read only after sync, so all pops are flushed before the loop
       // below reads them.
       pipelined1.sync();
       list.forEach(t->{
           String s = t.get();
           System.out.println(s);
        // 将取出key的值以此添加到另一个集合
           pipelined.rpush("http_bill_time",s);
       });
        pipelined.sync();

       // 所有hash表迁移
        Map<String, String> stringStringMap = jedis1.hgetAll("reply-2023-11-27");
        // An empty or missing hash gives an empty map, so nothing is queued and the del below
        // finds nothing to remove.
        stringStringMap.forEach((k,v)->{pipelined.hset("reply-2023-11-27",k,v);

        });
        pipelined.sync();
        // Deleted only after the target writes have been synced.
        jedis1.del("reply-2023-11-27");



        stringStringMap = jedis1.hgetAll("web_send_task_summary_flag");
        stringStringMap.forEach((k,v)->{pipelined.hset("web_send_task_summary_flag",k,v);

        });
        pipelined.sync();
        jedis1.del("web_send_task_summary_flag");

        stringStringMap = jedis1.hgetAll("task_sum_flag");
        stringStringMap.forEach((k,v)->{pipelined.hset("task_sum_flag",k,v);

        });
        pipelined.sync();
        jedis1.del("task_sum_flag");

        stringStringMap = jedis1.hgetAll("sp_uid_sum_1701096990");
        stringStringMap.forEach((k,v)->{pipelined.hset("sp_uid_sum_1701096990",k,v);

        });
        pipelined.sync();
        jedis1.del("sp_uid_sum_1701096990");

        stringStringMap = jedis1.hgetAll("channel_over_stack");
        stringStringMap.forEach((k,v)->{pipelined.hset("channel_over_stack",k,v);

        });
        pipelined.sync();
        jedis1.del("channel_over_stack");

        }

        // Runs after both connections are closed.
        System.out.println("time: "+System.currentTimeMillis());
    }
}
