/*
 * Tests SequenceGenerator and DailyFileWriter against the clock. Each time-based value is
 * bracketed by readings taken just before and just after the call, so a minute or second rolling
 * over in between does not fail the test. The sequence tests decode the printed SMPP number, the
 * bit fields of the CMPP sequence and the prefixes of the SMGP, SGIP and FCMP sequences. One test
 * runs SGIP conversions on 8 threads at once, and the last checks the daily file's name and
 * contents and that blank prefixes are skipped.
 */
package cn.com.talrolor.sms.protocol.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class UtilTest {

    @Test
    public void sequenceGeneratorMainPrintsTheSmppSequence() {
        String before = new SimpleDateFormat("HHmm").format(new Date());
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Captures standard output to read the two lines main prints; the finally block restores
        // it even if main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            SequenceGenerator.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String after = new SimpleDateFormat("HHmm").format(new Date());
        String[] lines = buf.toString().trim().split("\\r?\\n");
        // The first line is the number in decimal, the second the same number in hex.
        long value = Long.parseLong(lines[0]);
        assertEquals(Long.toHexString(value), lines[1]);
        // The low six digits must not start with zero, so they lie in 100000 to 999999; the digits
        // above them are HHmm, e.g. 1430123456 gives 1430.
        assertTrue(value % 1000000 >= 100000);
        long hhmm = value / 1000000;
        assertTrue(lines[0], hhmm == Long.parseLong(before) || hhmm == Long.parseLong(after));
    }

    @Test
    public void cmppSequenceCarriesTimePrefixAndCounter() {
        SimpleDateFormat fmt = new SimpleDateFormat("MMddHHmmss");
        String before = fmt.format(new Date());
        byte[] seq = SequenceGenerator.generatCMPPSequence();
        String after = fmt.format(new Date());
        assertEquals(8, seq.length);
        long v = ByteBuffer.wrap(seq).getLong();
        // Top bits, high to low: month 4, day 5, hour 5, minute 6, second 6; >>> keeps months of 8
        // and up positive, since they set the sign bit.
        String time = String.format("%02d%02d%02d%02d%02d", v >>> 60, (v >>> 55) & 31, (v >>> 50) & 31,
                (v >>> 44) & 63, (v >>> 38) & 63);
        assertTrue(time + " not " + before, time.equals(before) || time.equals(after));
        // The next 22 bits hold 1 in the value generated here.
        assertEquals(1, (v >>> 16) & 0x3FFFFF);
        long next = ByteBuffer.wrap(SequenceGenerator.generatCMPPSequence()).getLong();
        // The low 16 bits rise by one between calls and wrap from 65535 to 0.
        assertEquals(((v & 0xFFFF) + 1) & 0xFFFF, next & 0xFFFF);
    }

    @Test
    public void smgpSgipAndFcmpSequencesStartWithThePrefixCode() {
        long before = System.currentTimeMillis() / 1000;
        byte[] smgp = SequenceGenerator.generatSMGPSequence();
        byte[] sgip = SequenceGenerator.generatSGIPSequence();
        String fcmp = SequenceGenerator.generatFCMPSequence();
        long after = System.currentTimeMillis() / 1000;

        assertEquals(10, smgp.length);
        // SMGP is 10 bytes: 0 and '1', then the Unix seconds as a 4-byte int.
        assertArrayEquals(new byte[] {0, '1'}, Arrays.copyOf(smgp, 2));
        assertTrue(ByteUtil.byte2int(smgp, 2) >= before && ByteUtil.byte2int(smgp, 2) <= after);
        assertEquals(12, sgip.length);
        // SGIP is 12 bytes: three zeros and '1', then the same seconds.
        assertArrayEquals(new byte[] {0, 0, 0, '1'}, Arrays.copyOf(sgip, 4));
        assertTrue(ByteUtil.byte2int(sgip, 4) >= before && ByteUtil.byte2int(sgip, 4) <= after);
        assertTrue(fcmp, fcmp.startsWith("49" + before) || fcmp.startsWith("49" + after));

        byte[] timed = SequenceGenerator.generatSGIPSequence("2024-03-05 06:07:08");
        // A "yyyy-MM-dd HH:mm:ss" time becomes the int MMddHHmmss, here 0305060708, which loses
        // its leading zero.
        assertEquals(305060708, ByteUtil.byte2int(timed, 4));
        // An unreadable time falls back to now.
        SimpleDateFormat fmt = new SimpleDateFormat("MMddHHmmss");
        String from = fmt.format(new Date());
        int fallback = ByteUtil.byte2int(SequenceGenerator.generatSGIPSequence("not a time"), 4);
        String to = fmt.format(new Date());
        // The bounds compare as ints because they use the same MMddHHmmss form.
        assertTrue(fallback >= Integer.parseInt(from) && fallback <= Integer.parseInt(to));
    }

    @Test
    public void sgipSequencesFromTimesOnManyThreadsCarryTheirOwnTime() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(8);
        try {
            List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
            for (int i = 0; i < 2000; i++) {
                // Each task gets its own time, e.g. i = 30 gives "2024-03-03 06:30:08" and
                // 303063008, so a value parsed from another task's input fails that task's check.
                int day = 1 + i % 28, hour = i % 24, minute = i % 60;
                String time = String.format("2024-03-%02d %02d:%02d:08", day, hour, minute);
                int expected = Integer.parseInt(String.format("03%02d%02d%02d08", day, hour, minute));
                results.add(pool.submit(() -> ByteUtil.byte2int(SequenceGenerator.generatSGIPSequence(time), 4) == expected));
            }
            for (Future<Boolean> result : results) {
                assertTrue(result.get());
            }
        } finally {
            pool.shutdown();
        }
    }

    @Test
    public void dailyFileWriterAppendsLinesToTodaysFile() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        File file = new File("target/daily/utiltest_" + today + ".txt");
        // Deletes any file left by an earlier run, because the writer appends.
        file.delete();
        try {
            DailyFileWriter.writeLine("utiltest", "first");
            DailyFileWriter.writeLine("utiltest", "second");
            // A null line must come out as an empty line.
            DailyFileWriter.writeLine("utiltest", null);
            assertEquals(Arrays.asList("first", "second", ""), Files.readAllLines(file.toPath()));

            String[] before = new File("target/daily").list();
            DailyFileWriter.writeLine(" ", "blank prefix");
            DailyFileWriter.writeLine(null, "no prefix");
            Arrays.sort(before);
            String[] after = new File("target/daily").list();
            Arrays.sort(after);
            // A blank or null prefix must create no file in the folder.
            assertArrayEquals(before, after);
        } finally {
            file.delete();
        }
    }
}
