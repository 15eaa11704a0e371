package cmpp.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gateway.CmppGateway;
import gateway.CmppGateway.Submitted;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.netty.util.NettyRuntime;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * MutiClient1 and CMPPConnection2 against the gateway stand-in on 127.0.0.1:7890.
 */
public class NettyClientTest {

    private CmppGateway gw;

    @Before
    public void startGateway() throws Exception {
        gw = new CmppGateway(7890, Collections.singletonMap("100001", "PASSWORD_PLACEHOLDER")).start();
    }

    @After
    public void closeGateway() {
        gw.close();
    }

    /**
     * The version is the decimal string of the protocol byte: "32" is 0x20 and "48" is 0x30, as
     * the version assertions in the tests confirm.
     */
    private static ConnectionParameter param(String version, String password) {
        ConnectionParameter p = new ConnectionParameter();
        p.setChannelId("t" + version);
        p.setIp("127.0.0.1");
        p.setPort(7890);
        p.setLogin("100001");
        p.setPassword(password);
        p.setCorpId("100001");
        p.setServiceType("10690100");
        p.setAccessNumber("10690100");
        p.setVersion(version);
        return p;
    }

    /**
     * size is passed as the total number of parts, since callers give parts.length. All other
     * fields are fixed.
     */
    private static SendRequest request(byte[] part, String callMdn, int size) {
        return new SendRequest("1", "13000000000", part, "t1", callMdn, "t", "api", size, 0,
                null, null, null, "", "");
    }

    /**
     * True once the gateway has sent exactly the expected number of delivers and received an
     * acknowledgement for each.
     */
    private boolean allDeliversAcknowledged(int expected) {
        return gw.deliversSent() == expected && gw.deliversAcknowledged() == expected;
    }

    @Test
    public void bindWithWrongPasswordIsRefused() {
        // Binding begins in the constructor. The test waits on the gateway's counter, not on the
        // client, to see the refusal.
        CMPPConnection2 conn = new CMPPConnection2(param("32", "wrong"), "t-refused");
        conn.setStop(true); // keeps its ConnectWork from retrying against later gateways
        assertTrue(gw.waitFor(() -> gw.loginsRefused() == 1, 5000));
        assertFalse(conn.isBind());
        assertEquals(0, gw.loginsAccepted());
    }

    @Test
    public void cmpp20LongMessageWithExpandOnlyAndEnquireLink() {
        ConnectionParameter p = param("32", "PASSWORD_PLACEHOLDER");
        // With expand-only set, the source id is just the extension. callMdn 106901001234 minus
        // the access number 10690100 leaves 1234.
        p.setIs_only_expand("1");
        CMPPConnection2 conn = new CMPPConnection2(p, "t-20");
        assertTrue(conn.isBind());

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            sb.append("长短信测试");
        }
        String text = sb.toString();
        // 150 characters are 300 UCS-2 bytes, which split into three parts.
        byte[][] parts = cmpp.SPLongMsgTool.getMsgContent(text);
        assertEquals(3, parts.length);
        for (int i = 0; i < parts.length; i++) {
            // Each call returns 0 on success. i is the zero-based part index, and the gateway
            // records part numbers from 1.
            assertEquals(0, conn.sendSubmit(request(parts[i], "106901001234", parts.length), parts[i], i));
        }
        // Three submits lead to six delivers, a report and an MO for each.
        assertTrue(gw.waitFor(() -> gw.submitted().size() == 3 && allDeliversAcknowledged(6), 10000));
        StringBuilder joined = new StringBuilder();
        List<Submitted> subs = gw.submitted();
        for (int i = 0; i < subs.size(); i++) {
            Submitted s = subs.get(i);
            assertEquals(0x20, s.version);
            assertEquals("1234", s.srcId);
            assertEquals(3, s.pkTotal);
            assertEquals(i + 1, s.pkNumber);
            assertEquals(1, s.tpUdhi);
            joined.append(s.text());
        }
        assertEquals(text, joined.toString());

        assertEquals(0, conn.sendEnquireLink());
        assertTrue(gw.waitFor(() -> gw.activeTestsReceived() == 1, 5000));
    }

    @Test
    public void mainSendsOnFourLinksAndAnswersTheGateway() {
        MutiClient1.main(new String[0]);
        // MutiClient1 opens four links. Each one binds, sends one submit and answers one link test
        // from the gateway.
        assertTrue(gw.waitFor(() -> gw.submitted().size() == 4 && allDeliversAcknowledged(8)
                && gw.activeTestsAnswered() == 4, 10000));
        assertEquals(4, gw.loginsAccepted());
        for (Submitted s : gw.submitted()) {
            assertEquals(0x20, s.version);
            assertEquals(Collections.singletonList("13000000000"), s.destinations);
            assertEquals("10690000", s.srcId);
            assertEquals(8, s.msgFmt);
            assertEquals("【测试】123", s.text());
        }
    }

    @Test
    public void v30LinkWorksAndLogsTheMoThenCloseStopsItAlone() {
        List<String> logged = new CopyOnWriteArrayList<String>();
        // Records every message CMPPClientHandle logs, at any level, so the MO JSON can be found.
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                logged.add(event.getRenderedMessage());
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getLogger(CMPPClientHandle.class).addAppender(appender);
        CMPPConnection2 conn = new CMPPConnection2(param("48", "PASSWORD_PLACEHOLDER"), "t-30");
        List<CMPPConnection2> others = new ArrayList<CMPPConnection2>();
        try {
            assertTrue(conn.isBind());
            SendRequest req = new SendRequest("1", "13000000000", "3.0测试", "t1", "10690100", "t", "api", 1, 0,
                    null, null, null, "", "");
            assertEquals(0, conn.sendSubmit(req, "3.0测试"));
            assertTrue(gw.waitFor(() -> gw.submitted().size() == 1 && allDeliversAcknowledged(2), 10000));
            assertEquals(0x30, gw.submitted().get(0).version);
            assertEquals("3.0测试", gw.submitted().get(0).text());
            // The MO that the gateway echoed is logged as DeliverReply JSON.
            JSONObject mo = null;
            for (String line : logged) {
                if (line.contains("\"contentByte\"")) {
                    // The JSON ends where ",c:" begins. Only that prefix is parsed, to read mdn
                    // and contentByte.
                    mo = JSON.parseObject(line.substring(0, line.indexOf(",c:")));
                }
            }
            assertNotNull("no MO logged", mo);
            assertEquals("13000000000", mo.getString("mdn"));
            // contentByte holds the UCS-2 bytes, decoded here as UTF-16BE.
            assertEquals("3.0测试", new String(mo.getBytes("contentByte"), StandardCharsets.UTF_16BE));

            // After close, sendSubmit returns -1, and no further login or submit reaches the
            // gateway.
            conn.close();
            assertFalse(conn.isBind());
            assertEquals(-1, conn.sendSubmit(req, "after close"));
            assertEquals(1, gw.loginsAccepted());
            assertEquals(1, gw.submitted().size());

            // The shared event loops outlive the closed link: new links bind on every one of them.
            for (int i = 0; i < 2 * NettyRuntime.availableProcessors(); i++) {
                CMPPConnection2 other = new CMPPConnection2(param("32", "PASSWORD_PLACEHOLDER"), "t-after-" + i);
                others.add(other);
                assertTrue(other.getName(), other.isBind());
            }
        } finally {
            Logger.getLogger(CMPPClientHandle.class).removeAppender(appender);
            // Closing the extra links in finally keeps them from outliving this test's gateway.
            for (CMPPConnection2 other : others) {
                other.close();
            }
        }
    }

    @Test
    public void connectionParametersEqualAndHashAlikeOnlyWhenEveryFieldMatches() {
        // Two parameter objects built alike are equal and collapse to one set entry. Changing only
        // feeUserType breaks the equality.
        ConnectionParameter a = param("32", "PASSWORD_PLACEHOLDER");
        ConnectionParameter b = param("32", "PASSWORD_PLACEHOLDER");
        assertEquals(a, b);
        assertEquals(1, new HashSet<ConnectionParameter>(Arrays.asList(a, b)).size());
        b.setFeeUserType(a.getFeeUserType() + 1);
        assertNotEquals(a, b);
    }
}
