/*
 * A stand-in for the SMS operator's CMPP gateway (ISMG), for local runs and tests only -- NOT the real
 * gateway. It speaks CMPP 2.0 and 3.0 (per link, by the version byte of the link's CONNECT) with the
 * standard byte layouts: it checks CONNECT authenticators, answers every SUBMIT with a
 * fresh Msg_Id, sends a DELIVRD status report (when Registered_Delivery is 1) and an MO echo per
 * destination, answers ACTIVE_TEST and TERMINATE, and prints one line per PDU on System.out.
 *
 * Run:   java stubs/gateway/CmppGateway.java [port] [login:password ...]
 *        (defaults: port 7890, account 100001:PASSWORD_PLACEHOLDER; listens on 127.0.0.1 only)
 * Tests: CmppGateway gw = new CmppGateway(0, accounts).start(); ... gw.getPort(), gw.submitted(),
 *        the counters, gw.waitFor(() -> ..., ms), gw.close().
 */
package gateway;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

public class CmppGateway {
    static final int CONNECT = 0x00000001, TERMINATE = 0x00000002, SUBMIT = 0x00000004,
            DELIVER = 0x00000005, ACTIVE_TEST = 0x00000008, RESP = 0x80000000;
    static final int V2 = 0x20, V3 = 0x30;
    static final int MAX_PDU = 64 * 1024;

    private final int port;
    private final Map<String, String> accounts;
    private volatile ServerSocket server;
    private Thread acceptThread;
    private volatile boolean closed;
    private final Set<Link> links = ConcurrentHashMap.newKeySet();
    private final List<Submitted> submitted = new ArrayList<>(); // guarded by itself
    /**
     * Msg_Ids here are a counter that starts at the start time in milliseconds times 1000. The
     * standard's Msg_Id packs month, day, hour, minute, second, gateway code and a sequence into
     * its bits instead.
     */
    private final AtomicLong nextMsgId = new AtomicLong(System.currentTimeMillis() * 1000);
    private final AtomicInteger nextSeq = new AtomicInteger(1);
    private final AtomicInteger nextLinkId = new AtomicInteger(1);
    private final AtomicInteger loginsAccepted = new AtomicInteger(), loginsRefused = new AtomicInteger(),
            deliversSent = new AtomicInteger(), deliversAcknowledged = new AtomicInteger(),
            activeTestsAnswered = new AtomicInteger(), activeTestsReceived = new AtomicInteger();

    /** One SUBMIT as received (one per PDU, so a long message gives pkTotal of these). */
    public static class Submitted {
        public final int version;             // 0x20 or 0x30
        public final String srcId, serviceId;
        public final List<String> destinations;
        public final int msgFmt, tpUdhi, pkTotal, pkNumber, registeredDelivery;
        public final byte[] content;
        public final byte[] msgId;            // the Msg_Id given in SUBMIT_RESP

        Submitted(int version, String srcId, String serviceId, List<String> destinations, int msgFmt, int tpUdhi,
                  int pkTotal, int pkNumber, int registeredDelivery, byte[] content, byte[] msgId) {
            this.version = version;
            this.srcId = srcId;
            this.serviceId = serviceId;
            this.destinations = Collections.unmodifiableList(new ArrayList<>(destinations));
            this.msgFmt = msgFmt;
            this.tpUdhi = tpUdhi;
            this.pkTotal = pkTotal;
            this.pkNumber = pkNumber;
            this.registeredDelivery = registeredDelivery;
            this.content = content;
            this.msgId = msgId;
        }

        /** The content decoded by Msg_Fmt, without the user data header when tpUdhi is 1. */
        public String text() {
            return decode(content, tpUdhi, msgFmt);
        }

        @Override
        public String toString() {
            return "Submitted{v=0x" + Integer.toHexString(version) + " src=" + srcId + " svc=" + serviceId
                    + " dest=" + destinations + " fmt=" + msgFmt + " udhi=" + tpUdhi + " pk=" + pkNumber + "/"
                    + pkTotal + " rd=" + registeredDelivery + " msgId=" + hex(msgId) + " text=\"" + text() + "\"}";
        }
    }

    public CmppGateway(int port, Map<String, String> accounts) {
        this.port = port;
        this.accounts = new HashMap<>(accounts);
    }

    /** Binds 127.0.0.1:port (0 picks a free port) and starts the accept thread. */
    public CmppGateway start() throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptThread = daemon(this::acceptLoop, "cmpp-gw-accept");
        return this;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Closes the server socket and every open link; the port is free when this returns. */
    public void close() {
        closed = true;
        try {
            if (server != null) server.close();
            // the listener only goes away once the blocked accept() has returned
            if (acceptThread != null) acceptThread.join(2000);
        } catch (IOException ignored) {
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Link l : links) l.close();
    }

    public List<Submitted> submitted() {
        synchronized (submitted) {
            return new ArrayList<>(submitted);
        }
    }

    public int loginsAccepted() { return loginsAccepted.get(); }
    public int loginsRefused() { return loginsRefused.get(); }
    public int deliversSent() { return deliversSent.get(); }
    public int deliversAcknowledged() { return deliversAcknowledged.get(); }
    public int activeTestsAnswered() { return activeTestsAnswered.get(); }
    public int activeTestsReceived() { return activeTestsReceived.get(); }

    /** Polls the condition every 50 ms until it holds or the timeout passes; returns its last value. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) return condition.getAsBoolean();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return condition.getAsBoolean();
            }
        }
        return true;
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = server.accept();
                if (closed) {
                    s.close();
                    break;
                }
                Link l = new Link(nextLinkId.getAndIncrement(), s);
                links.add(l);
                daemon(l, "cmpp-gw-link-" + l.id);
            } catch (IOException e) {
                if (!closed) System.out.println("[CMPP-GW] accept failed: " + e);
            }
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private int seq() {
        return nextSeq.getAndIncrement() & 0x7FFFFFFF;
    }

    private byte[] newMsgId() {
        return ByteBuffer.allocate(8).putLong(nextMsgId.getAndIncrement()).array();
    }

    /** One client connection: read loop on its own thread, synchronized writes. */
    private final class Link implements Runnable {
        final int id;
        final Socket socket;
        final OutputStream out;
        int version; // 0 until CONNECT, then V2 or V3 (anything but 0x30 is treated as 2.0)
        boolean loggedIn;
        final Set<Long> pendingDelivers = ConcurrentHashMap.newKeySet(); // Msg_Ids of unanswered DELIVERs
        final Set<Integer> pendingTests = ConcurrentHashMap.newKeySet(); // seqs of our unanswered ACTIVE_TESTs

        Link(int id, Socket socket) throws IOException {
            this.id = id;
            this.socket = socket;
            this.out = socket.getOutputStream();
            log("link opened from " + socket.getRemoteSocketAddress());
        }

        @Override
        public void run() {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
                while (true) {
                    int total;
                    try {
                        total = in.readInt();
                    } catch (EOFException e) {
                        log("link closed by peer");
                        break;
                    }
                    if (total < 12 || total > MAX_PDU) {
                        log("bad Total_Length " + total + ", closing link");
                        break;
                    }
                    byte[] rest = new byte[total - 4];
                    in.readFully(rest);
                    ByteBuffer b = ByteBuffer.wrap(rest);
                    int cmd = b.getInt(), seq = b.getInt();
                    if (!handle(cmd, seq, b)) break;
                }
            } catch (IOException e) {
                if (!closed && !socket.isClosed()) log("link ended: " + e.getMessage());
            } finally {
                close();
            }
        }

        /** Handles one PDU; false closes the link. */
        boolean handle(int cmd, int seq, ByteBuffer b) throws IOException {
            try {
                switch (cmd) {
                    case CONNECT:
                        return onConnect(seq, b);
                    case SUBMIT:
                        return onSubmit(seq, b);
                    case DELIVER | RESP:
                        onDeliverResp(seq, b);
                        return true;
                    case ACTIVE_TEST:
                        activeTestsReceived.incrementAndGet();
                        log("recv ACTIVE_TEST seq=" + seq);
                        send(ACTIVE_TEST | RESP, seq, new byte[1], "");
                        return true;
                    case ACTIVE_TEST | RESP:
                        boolean mine = pendingTests.remove(seq);
                        if (mine) activeTestsAnswered.incrementAndGet();
                        log("recv ACTIVE_TEST_RESP seq=" + seq + (mine ? "" : " (no matching ACTIVE_TEST)"));
                        return true;
                    case TERMINATE:
                        log("recv TERMINATE seq=" + seq);
                        send(TERMINATE | RESP, seq, new byte[0], "");
                        return false;
                    default:
                        log("recv " + name(cmd) + " seq=" + seq + " (" + b.remaining() + " body bytes), ignored");
                        return true;
                }
            } catch (BufferUnderflowException e) {
                log("recv " + name(cmd) + " seq=" + seq + ": body too short for CMPP "
                        + (version == V3 ? "3.0" : "2.0") + ", closing link");
                return false;
            }
        }

        boolean onConnect(int seq, ByteBuffer b) throws IOException {
            String login = str(b, 6);
            byte[] auth = bytes(b, 16);
            int asked = u8(b);
            long ts = b.getInt() & 0xFFFFFFFFL;
            version = asked == V3 ? V3 : V2;
            log(String.format("recv CONNECT seq=%d login=%s version=0x%02X timestamp=%010d", seq, login, asked, ts));
            String secret = accounts.get(login);
            boolean ok = secret != null && Arrays.equals(auth, md5(latin1(login), new byte[9], latin1(secret),
                    latin1(String.format(Locale.ROOT, "%010d", ts))));
            int status = ok ? 0 : 3;
            byte[] st = version == V3 ? ByteBuffer.allocate(4).putInt(status).array() : new byte[]{(byte) status};
            byte[] ismg = ok ? md5(st, auth, latin1(secret)) : new byte[16];
            (ok ? loginsAccepted : loginsRefused).incrementAndGet();
            loggedIn = ok;
            send(CONNECT | RESP, seq, concat(st, ismg, new byte[]{(byte) version}),
                    "status=" + status + (ok ? "" : " (unknown login or bad authenticator)")
                            + " version=0x" + Integer.toHexString(version));
            if (!ok) return false;
            int s = seq();
            pendingTests.add(s);
            send(ACTIVE_TEST, s, new byte[0], "");
            return true;
        }

        boolean onSubmit(int seq, ByteBuffer b) throws IOException {
            if (!loggedIn) {
                log("recv SUBMIT seq=" + seq + " before a successful CONNECT, closing link");
                return false;
            }
            boolean v3 = version == V3;
            int tw = v3 ? 32 : 21; // terminal id width
            bytes(b, 8); // Msg_Id (empty from the SP)
            int pkTotal = u8(b), pkNumber = u8(b), regDel = u8(b);
            u8(b); // Msg_level
            String serviceId = str(b, 10);
            int feeUserType = u8(b);
            String feeTerminal = str(b, tw);
            if (v3) u8(b); // Fee_terminal_type
            u8(b); // TP_pId
            int tpUdhi = u8(b), msgFmt = u8(b);
            String msgSrc = str(b, 6), feeType = str(b, 2), feeCode = str(b, 6);
            bytes(b, 34); // ValId_Time, At_Time
            String srcId = str(b, 21);
            int n = u8(b);
            List<String> dests = new ArrayList<>();
            for (int i = 0; i < n; i++) dests.add(str(b, tw));
            if (v3) u8(b); // Dest_terminal_type
            byte[] content = bytes(b, u8(b));
            bytes(b, v3 ? 20 : 8); // LinkID / Reserve
            byte[] msgId = newMsgId();
            Submitted sub = new Submitted(version, srcId, serviceId, dests, msgFmt, tpUdhi, pkTotal, pkNumber,
                    regDel, content, msgId);
            synchronized (submitted) {
                submitted.add(sub);
            }
            log("recv SUBMIT seq=" + seq + " src=" + srcId + " svc=" + serviceId + " msg_src=" + msgSrc
                    + " fee=" + feeUserType + "/" + feeType + "/" + feeCode + "/" + feeTerminal + " dest=" + dests
                    + " fmt=" + msgFmt + " udhi=" + tpUdhi + " pk=" + pkNumber + "/" + pkTotal + " rd=" + regDel
                    + " len=" + content.length + " text=\"" + printable(sub.text()) + "\""
                    + (b.hasRemaining() ? " (" + b.remaining() + " extra bytes)" : ""));
            // Result is 0 for every SUBMIT here, whatever its fields hold; CMPP also defines
            // non-zero error results that a real gateway can return.
            send(SUBMIT | RESP, seq, concat(msgId, result(0)), "msg_id=" + hex(msgId) + " result=0");

            String now = new SimpleDateFormat("yyMMddHHmm", Locale.ROOT).format(new Date());
            if (regDel == 1) {
                for (String d : dests) {
                    // Stat is always DELIVRD, and Submit_time and Done_time are both the current
                    // minute; a real report carries the message's final state and actual times.
                    byte[] report = ByteBuffer.allocate(v3 ? 71 : 60).put(msgId).put(pad("DELIVRD", 7))
                            .put(pad(now, 10)).put(pad(now, 10)).put(pad(d, tw)).putInt(seq()).array();
                    sendDeliver(srcId, serviceId, 0, 0, d, 1, report,
                            "report for msg_id=" + hex(msgId) + " stat=DELIVRD terminal=" + d);
                }
            }
            for (String d : dests) { // the handset answers with the same content
                sendDeliver(srcId, serviceId, tpUdhi, msgFmt, d, 0, content,
                        "MO from=" + d + " fmt=" + msgFmt + " udhi=" + tpUdhi
                                + " text=\"" + printable(decode(content, tpUdhi, msgFmt)) + "\"");
            }
            return true;
        }

        void sendDeliver(String destId, String serviceId, int udhi, int fmt, String srcTerminal, int regDel,
                         byte[] content, String what) throws IOException {
            boolean v3 = version == V3;
            byte[] msgId = newMsgId();
            ByteBuffer b = ByteBuffer.allocate(8 + 21 + 10 + 3 + (v3 ? 33 : 21) + 2 + content.length + (v3 ? 20 : 8));
            b.put(msgId).put(pad(destId, 21)).put(pad(serviceId, 10))
                    .put((byte) 0).put((byte) udhi).put((byte) fmt).put(pad(srcTerminal, v3 ? 32 : 21));
            if (v3) b.put((byte) 0); // Src_terminal_type
            b.put((byte) regDel).put((byte) content.length).put(content).put(new byte[v3 ? 20 : 8]);
            pendingDelivers.add(ByteBuffer.wrap(msgId).getLong());
            deliversSent.incrementAndGet();
            send(DELIVER, seq(), b.array(), "msg_id=" + hex(msgId) + " " + what);
        }

        void onDeliverResp(int seq, ByteBuffer b) {
            byte[] msgId = bytes(b, 8);
            long result = version == V3 ? b.getInt() & 0xFFFFFFFFL : u8(b);
            boolean matched = pendingDelivers.remove(ByteBuffer.wrap(msgId).getLong());
            if (matched && result == 0) deliversAcknowledged.incrementAndGet();
            log("recv DELIVER_RESP seq=" + seq + " msg_id=" + hex(msgId) + " result=" + result
                    + (matched ? "" : " (no matching DELIVER)"));
        }

        byte[] result(int r) {
            return version == V3 ? ByteBuffer.allocate(4).putInt(r).array() : new byte[]{(byte) r};
        }

        /** Writes one whole PDU in a single write, under the link's output lock. */
        void send(int cmd, int seq, byte[] body, String details) throws IOException {
            int total = 12 + body.length;
            byte[] pdu = ByteBuffer.allocate(total).putInt(total).putInt(cmd).putInt(seq).put(body).array();
            log("send " + name(cmd) + " seq=" + seq + (details.isEmpty() ? "" : " " + details));
            synchronized (out) {
                out.write(pdu);
                out.flush();
            }
        }

        void log(String line) {
            String v = version == V3 ? " 3.0" : version == V2 ? " 2.0" : "";
            System.out.println("[CMPP-GW link " + id + v + "] " + line);
        }

        void close() {
            links.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- byte helpers ----

    static int u8(ByteBuffer b) {
        return b.get() & 0xFF;
    }

    static byte[] bytes(ByteBuffer b, int n) {
        byte[] a = new byte[n];
        b.get(a);
        return a;
    }

    /** An octet string of width n, cut at the first 0x00. */
    static String str(ByteBuffer b, int n) {
        byte[] a = bytes(b, n);
        int len = 0;
        while (len < n && a[len] != 0) len++;
        return new String(a, 0, len, StandardCharsets.ISO_8859_1);
    }

    /** s as ASCII, cut or zero-padded to n bytes. */
    static byte[] pad(String s, int n) {
        return Arrays.copyOf(latin1(s), n);
    }

    static byte[] latin1(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) n += p.length;
        ByteBuffer b = ByteBuffer.allocate(n);
        for (byte[] p : parts) b.put(p);
        return b.array();
    }

    static byte[] md5(byte[]... parts) {
        try {
            return MessageDigest.getInstance("MD5").digest(concat(parts));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] a) {
        StringBuilder sb = new StringBuilder();
        for (byte x : a) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Content decoded by Msg_Fmt (8 UTF-16BE, 15 GBK, else ISO-8859-1), skipping a UDH when udhi is 1. */
    static String decode(byte[] content, int udhi, int fmt) {
        int off = udhi == 1 && content.length > 0 ? Math.min(content.length, (content[0] & 0xFF) + 1) : 0;
        Charset cs = fmt == 8 ? StandardCharsets.UTF_16BE
                : fmt == 15 ? Charset.forName("GBK") : StandardCharsets.ISO_8859_1;
        return new String(content, off, content.length - off, cs);
    }

    static String printable(String s) {
        return s.replace("\r", "\\r").replace("\n", "\\n");
    }

    static String name(int cmd) {
        String base;
        switch (cmd & 0x7FFFFFFF) {
            case CONNECT: base = "CONNECT"; break;
            case TERMINATE: base = "TERMINATE"; break;
            case SUBMIT: base = "SUBMIT"; break;
            case DELIVER: base = "DELIVER"; break;
            case ACTIVE_TEST: base = "ACTIVE_TEST"; break;
            default: return String.format("unknown command 0x%08X", cmd);
        }
        return (cmd & RESP) != 0 ? base + "_RESP" : base;
    }

    public static void main(String[] args) throws Exception {
        int port = 7890;
        Map<String, String> accounts = new LinkedHashMap<>();
        for (String a : args) {
            int i = a.indexOf(':');
            if (i > 0) accounts.put(a.substring(0, i), a.substring(i + 1));
            else port = Integer.parseInt(a);
        }
        if (accounts.isEmpty()) accounts.put("100001", "PASSWORD_PLACEHOLDER");
        CmppGateway gw = new CmppGateway(port, accounts).start();
        System.out.println("[CMPP-GW] stand-in CMPP gateway listening on 127.0.0.1:" + gw.getPort()
                + ", accounts " + accounts.keySet());
        Thread.currentThread().join(); // the accept and link threads are daemons
    }
}
