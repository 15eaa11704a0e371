/*
 * Runs the command-line senders CMPPApi and TestCMPPApi, the speed limiter and a direct client
 * against a local test gateway. The gateway is started before each test on the port from the
 * settings and closed after it. Assertions read what the gateway recorded: submits, delivers sent
 * and acknowledged, link tests and refused logins. assertAllAnswered waits for the whole exchange
 * to settle before comparing counts.
 */
package cmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.talrolor.sms.protocol.util.SystemMessage;

import gateway.CmppGateway;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * cmpp.CMPPApi and cmpp.TestCMPPApi through their mains, against the gateway stand-in on the port
 * of the test settings.
 */
public class CMPPApiTest {
    private CmppGateway gateway;

    @Before
    public void startGateway() throws Exception {
        // Only client id 100001 with this password is accepted. The port comes from the setting
        // "port", which defaults to 0.
        gateway = new CmppGateway(SystemMessage.getInteger("port", 0),
                Collections.singletonMap("100001", "PASSWORD_PLACEHOLDER")).start();
    }

    @After
    public void closeGateway() {
        gateway.close();
    }

    /** Every DELIVER the gateway sent (a report and an MO for each SUBMIT) was acknowledged. */
    private void assertAllAnswered(int submits) {
        // Waits up to 10 s for the submit count, two acknowledged delivers per submit and one
        // answered link test. For example, 4 submits need 8 acknowledgements.
        assertTrue(gateway.waitFor(() -> gateway.submitted().size() == submits
                && gateway.deliversAcknowledged() == 2 * submits && gateway.activeTestsAnswered() == 1, 10000));
        assertTrue(gateway.waitFor(() -> gateway.activeTestsReceived() == 1, 5000));
        // Delivers sent must equal the acknowledged count, so none went unanswered.
        assertEquals(2 * submits, gateway.deliversSent());
    }

    @Test
    public void cmppApiSubmitsEveryLineMaxIdTimes() throws Exception {
        // The input file is the one the setting "path" names. Each line holds a phone number, a
        // code and the text.
        File lines = new File(SystemMessage.getString("path"));
        Files.write(lines.toPath(), "13800138000,01,【测试】你好一\n13900139000,02,hello\n".getBytes(StandardCharsets.UTF_8));
        CMPPApi.main(new String[0]);

        assertAllAnswered(4);
        List<CmppGateway.Submitted> submitted = gateway.submitted();
        for (int i = 0; i < 4; i++) {
            CmppGateway.Submitted s = submitted.get(i);
            // Four submits from two lines, alternating by i % 2. The whole file is sent again in
            // turn, rather than each line being repeated in place.
            assertEquals(Arrays.asList(i % 2 == 0 ? "13800138000" : "13900139000"), s.destinations);
            assertEquals(i % 2 == 0 ? "【测试】你好一" : "hello", s.text());
            assertEquals("10690000", s.srcId);
            // Format 8 is the UCS-2 coding that the Chinese text needs. Registered delivery 1 asks
            // for a status report.
            assertEquals(8, s.msgFmt);
            assertEquals(1, s.registeredDelivery);
        }
        lines.delete();
    }

    @Test
    public void testCmppApiSubmitsMaxIdRandomNumbers() throws Exception {
        TestCMPPApi.main(new String[0]);

        assertAllAnswered(2);
        for (CmppGateway.Submitted s : gateway.submitted()) {
            String phone = s.destinations.get(0);
            assertTrue(phone, phone.matches("137\\d{8}"));
            assertTrue(s.text(), s.text().startsWith("【测试】你好，手机号码：" + phone + "，时间："));
            assertEquals("SMS", s.serviceId);
        }
    }

    @Test
    public void testCmppApiStopsSendingOnceASubmitFails() throws Exception {
        // Reflection reads and replaces the private static MAXID and SPEED. The finally block
        // restores them so that other tests see the defaults.
        Field maxId = TestCMPPApi.class.getDeclaredField("MAXID");
        Field speed = TestCMPPApi.class.getDeclaredField("SPEED");
        maxId.setAccessible(true);
        speed.setAccessible(true);
        int oldMaxId = maxId.getInt(null);
        int oldSpeed = speed.getInt(null);
        // One submit a second, so the link can be dropped between the first and the second.
        maxId.setInt(null, 4);
        speed.setInt(null, 1);
        List<String> errors = new CopyOnWriteArrayList<String>();
        // Collects only ERROR-level messages from TestCMPPApi's logger. Exactly one is expected,
        // from the second submit, which fails.
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                if (event.getLevel() == Level.ERROR) {
                    errors.add(event.getRenderedMessage());
                }
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getLogger(TestCMPPApi.class).addAppender(appender);
        // Closes the gateway as soon as the first submit is recorded, giving up after 10 s. The
        // join in finally makes sure this thread has ended before the assertions run.
        Thread dropper = new Thread(() -> {
            if (gateway.waitFor(() -> gateway.submitted().size() == 1, 10000)) {
                gateway.close();
            }
        });
        try {
            // A fresh second: the first submit goes at once, the second at the next second.
            Thread.sleep(1000 - System.currentTimeMillis() % 1000);
            dropper.start();
            TestCMPPApi.main(new String[0]);
        } finally {
            dropper.join();
            Logger.getLogger(TestCMPPApi.class).removeAppender(appender);
            maxId.setInt(null, oldMaxId);
            speed.setInt(null, oldSpeed);
        }
        // Only the first of the 4 submits reached the gateway and one error was logged, so the
        // sender stopped instead of trying the rest.
        assertEquals(1, gateway.submitted().size());
        assertEquals(errors.toString(), 1, errors.size());
    }

    @Test
    public void speedControlKeepsEachSecondWithinTheLimit() throws Exception {
        // Starts on a second boundary. Eight calls at limit 3 must then spread over at least three
        // wall-clock seconds, for example 3, 3, 2, and any second holding more than 3 fails.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        Map<Long, Integer> perSecond = new HashMap<Long, Integer>();
        for (int i = 0; i < 8; i++) {
            SpeedControlUtil.controlSpeed(3);
            perSecond.merge(System.currentTimeMillis() / 1000, 1, Integer::sum);
        }
        for (int sent : perSecond.values()) {
            assertTrue(perSecond.toString(), sent <= 3);
        }
    }

    @Test
    public void wrongPasswordIsRefusedAndTheClosedLinkReadsNull() throws Exception {
        cn.com.talrolor.sms.protocol.cmpp.CMPPApi api = new cn.com.talrolor.sms.protocol.cmpp.CMPPApi();
        api.setHost("127.0.0.1");
        api.setPort(gateway.getPort());
        api.setClientId("100001");
        api.setPassword("wrong");
        // 0x20 is the CMPP 2.0 version byte.
        api.setVersion((byte) 0x20);
        // A nonzero connect status means the login was refused. The link is then closed, so the
        // next read returns null.
        assertNotEquals(0, api.connect().getStatus());
        assertNull(api.receiveMsg());
        assertEquals(1, gateway.loginsRefused());
        assertTrue(gateway.submitted().isEmpty());
        api.close();
    }
}
