/*
 * Starts two redis-server processes, one as the source and one as the target, with persistence
 * off. It then checks that delRedsi moves the list http_bill_time and the five named hashes from
 * source to target, while other keys stay where they are. Both servers are emptied before use, so
 * reruns start clean.
 */
package cmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * cmpp.delRedsi against two real redis-server processes on the ports of the test settings: 16380
 * the source, 16379 the target.
 */
public class DelRedsiTest {
    private static final List<Process> servers = new ArrayList<Process>();
    private static final String[] HASHES = {"reply-2023-11-27", "web_send_task_summary_flag", "task_sum_flag",
            "sp_uid_sum_1701096990", "channel_over_stack"};

    @BeforeClass
    public static void startServers() throws Exception {
        for (int port : new int[]{16379, 16380}) {
            servers.add(new ProcessBuilder("redis-server", "--port", String.valueOf(port), "--bind", "127.0.0.1",
                    "--save", "", "--appendonly", "no").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.INHERIT).start());
            // Pings each server up to 51 times, 100 ms apart (about 5 s), before its start counts
            // as failed. flushAll clears anything left from earlier runs.
            for (int i = 0; ; i++) {
                try (Jedis jedis = new Jedis("127.0.0.1", port)) {
                    jedis.ping();
                    jedis.flushAll();
                    break;
                } catch (Exception e) {
                    if (i == 50) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
        }
    }

    @AfterClass
    public static void stopServers() {
        for (Process server : servers) {
            server.destroy();
        }
    }

    @Test
    public void movesTheListAndTheHashesAndLeavesOtherKeys() {
        Jedis target = new Jedis("127.0.0.1", 16379);
        Jedis source = new Jedis("127.0.0.1", 16380);
        source.rpush("http_bill_time", "a", "b", "c");
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("f1", "v1");
        fields.put("f2", "v2");
        fields.put("f3", "v3");
        for (String hash : HASHES) {
            source.hset(hash, fields);
        }
        source.set("other", "kept");

        // delRedsi takes its hosts from the settings. This test depends on the test settings
        // pointing redis.port at 16379 (target) and redis2.port at 16380 (source).
        delRedsi.main(new String[0]);

        // The list arrives in the order it was pushed, and the source copy is removed.
        assertEquals(Arrays.asList("a", "b", "c"), target.lrange("http_bill_time", 0, -1));
        assertFalse(source.exists("http_bill_time"));
        for (String hash : HASHES) {
            assertEquals(hash, fields, target.hgetAll(hash));
            assertFalse(hash, source.exists(hash));
        }
        // A key outside the moved set stays on the source and is not copied to the target.
        assertEquals("kept", source.get("other"));
        assertFalse(target.exists("other"));
        target.close();
        source.close();
    }
}
