/*
 * Runs several standalone tools and checks their results. The tools are the number-list filter
 * xuniHandler on fixed folders, a bulk phone-number file generator, a message-id time decoder,
 * MemoryUtil's printed output, and ResourceReload_one's periodic reload of a speed file. Each test
 * removes the files it creates in a finally block, and the reload test also stops the reload
 * thread there.
 */
package cmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeFalse;

import cn.com.talrolor.sms.protocol.util.ByteUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Test;

public class SmallToolsTest {

    @Test
    public void xuniHandlerMainFiltersTheNumberList() throws Exception {
        File dir = new File("/Users/demo/Documents/data/tfn三网");
        File in = new File(dir, "移动.txt");
        File out = new File(dir, "移动1.txt");
        File dead = new File("/Users/demo/Documents/data/dead.txt");
        // The test is skipped when the input or the dead-number file already exists, so existing
        // files are left alone.
        assumeFalse("real data in the way", in.exists() || dead.exists());
        File created = null; // the topmost folder this test creates
        // Walks up from dir to the highest missing folder. Cleanup later deletes that folder
        // recursively and leaves folders that already existed untouched.
        for (File f = dir; f != null && !f.exists(); f = f.getParentFile()) {
            created = f;
        }
        assertTrue(dir.isDirectory() || dir.mkdirs());
        try {
            Files.write(dead.toPath(), Arrays.asList("dead numbers", "13900000002"));
            Files.write(in.toPath(), Arrays.asList("13800000001", "13900000002", "17012345678", "1380000000",
                    "138000000059", "13800000003,abc12", "13800000004", "", "13800000009"));
            out.delete();
            xuniHandler.main(new String[0]);
            List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
            // Of the nine inputs, three lines survive. Dropped are the dead 13900000002, the 170
            // number, the 10- and 12-digit lines, the empty line and 13800000009. A bare first
            // number gains a six-digit code of digits 0 to 8. 13800000004, given without a code,
            // is expected with abc12 from the line before it.
            assertEquals(lines.toString(), 3, lines.size());
            assertTrue(lines.get(0), lines.get(0).matches("13800000001,[0-8]{6}"));
            assertEquals("13800000003,abc12", lines.get(1));
            assertEquals("13800000004,abc12", lines.get(2));
        } finally {
            if (created != null) {
                try (Stream<Path> walk = Files.walk(created.toPath())) {
                    walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            } else {
                in.delete();
                out.delete();
                dead.delete();
            }
        }
    }

    @Test
    public void phonemd5CreateWritesThreeBlocksOfAMillionPerPrefix() throws Exception {
        File file = new File("target", "phone_md5_test.txt");
        try {
            Phone2md5Util.phonemd5Create(Arrays.asList("162", "1700"), "phone_md5_test");
            long[] blocks = {16200000000L, 16201000000L, 16202000000L, 17000000000L, 17001000000L, 17002000000L};
            int n = 0;
            try (BufferedReader r = new BufferedReader(new FileReader(file))) {
                for (String line = r.readLine(); line != null; line = r.readLine(), n++) {
                    // The n >= 6000000 check fails on an extra line before blocks[6] would be read
                    // past its end.
                    if (n >= 6000000 || Long.parseLong(line) != blocks[n / 1000000] + n % 1000000) {
                        fail("line " + n + ": " + line);
                    }
                }
            }
            assertEquals(6000000, n);
        } finally {
            file.delete();
        }
    }

    @Test
    public void testMsgIdDecodesMonthDayAndHour() {
        assertEquals("092619", TestMsgID.hexStringToByte("9d4c8380000b5caf"));
        SimpleDateFormat fmt = new SimpleDateFormat("MMddHH");
        // Formatting the time both before and after generation accepts either hour if the clock
        // crosses an hour boundary in between.
        String before = fmt.format(new Date());
        String decoded = TestMsgID.hexStringToByte(ByteUtil.byteArrayToHexString(TestMsgID.generatCMPPSequence()));
        String after = fmt.format(new Date());
        assertTrue(decoded + " not " + before, decoded.equals(before) || decoded.equals(after));
    }

    @Test
    public void memoryUtilRestoresTheLongAndSizesMaps() {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Captures standard output to search MemoryUtil's printed lines. It is restored in finally
        // even if main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            MemoryUtil.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        assertTrue(buf.toString(), buf.toString().contains("Generated UUID: 00000000-0000-0000-0378-966f49f5f8e6"));
        assertTrue(buf.toString(), buf.toString().contains("Restored long value: 250115184045455590"));

        Map<String, String> full = new HashMap<String, String>();
        for (int i = 0; i < 100; i++) {
            full.put("key" + i, "value" + i);
        }
        // A map with 100 entries must measure larger than an empty one.
        assertTrue(MemoryUtil.getMapMemoryUsage(full) > MemoryUtil.getMapMemoryUsage(new HashMap<String, String>()));
    }

    /** Slow by nature: the reload cycle is 5 seconds. */
    @Test
    public void resourceReloadFollowsTheSuduFileUntilClosed() throws Exception {
        Path sudu = new File("target/test-sudu.txt").toPath();
        Files.write(sudu, Arrays.asList("chanA,x,100", "chanB,y,200"));
        // The constructor loads at once: the speed parameter and the map from channel to third
        // column are readable before start.
        ResourceReload_one reload = new ResourceReload_one();
        try {
            assertEquals("1000", reload.getParam("speed"));
            Map<String, String> expected = new HashMap<String, String>();
            expected.put("chanA", "100");
            expected.put("chanB", "200");
            assertEquals(expected, reload.getSpeedMap());

            // Starts the 5 s reload cycle. The poll allows up to 12 s, which covers at least two
            // cycles.
            reload.start();
            Files.write(sudu, Arrays.asList("chanC,z,300"));
            Map<String, String> edited = Collections.singletonMap("chanC", "300");
            for (long end = System.currentTimeMillis() + 12000; !edited.equals(reload.getSpeedMap())
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(200);
            }
            assertEquals(edited, reload.getSpeedMap());

            // A line with too few fields fails the reload, and the previous map stays.
            Files.write(sudu, Arrays.asList("chanD,z"));
            // Waits longer than one cycle, so at least one failed reload has run.
            Thread.sleep(6000);
            assertEquals(edited, reload.getSpeedMap());

            reload.close();
            // After close, isDown is polled for up to 7 s, which is more than one cycle.
            for (long end = System.currentTimeMillis() + 7000; !reload.isDown()
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(200);
            }
            assertTrue(reload.isDown());
            // Every reload closed the file, the failed ones too.
            Path real = sudu.toRealPath();
            // Lists this process's open descriptors through /proc/self/fd, which exists on Linux.
            // None may still point at the speed file.
            try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
                assertEquals(0, fds.filter(fd -> {
                    try {
                        return Files.readSymbolicLink(fd).equals(real);
                    } catch (IOException e) {
                        return false;
                    }
                }).count());
            }
        } finally {
            // Also runs when an earlier assertion fails, so the reload thread is asked to stop in
            // every case.
            reload.close();
            Files.deleteIfExists(sudu);
        }
    }
}
