/*
 * Appends lines of text to one file per prefix and day. The directory is either given or a default
 * looked up under key base_dir when the class loads. Each write works out today's path, creates
 * missing parent directories, opens the file in append mode, writes one line and closes the file
 * again. Resolved paths are kept in a shared map keyed by directory, prefix and date.
 */
package cn.com.talrolor.sms.protocol.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DailyFileWriter {
    private static final Logger log = LoggerFactory.getLogger(DailyFileWriter.class);
    private static final String DEFAULT_DIR = SystemMessage.getString("base_dir", "/data/logs/daily/");
    private static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd");
    /**
     * Because the date is part of the key, a new day gives a new entry, and old entries stay until
     * the map is cleared.
     */
    private static final Map<String, String> dailyFilePathCache = new ConcurrentHashMap<>();

    public static void writeLine(String prefix, String content) {
        writeLine(DEFAULT_DIR, prefix, content);
    }

    /**
     * A null or blank prefix logs an error and writes nothing, while null content writes an empty
     * line. An IOException is logged and not passed to the caller.
     */
    public static void writeLine(String directory, String prefix, String content) {
        if (prefix == null || prefix.trim().isEmpty()) {
            log.error("文件前缀不能为空");
            return;
        }
        if (content == null) {
            content = "";
        }
        try {
            String filePath = getDailyFilePath(directory, prefix);
            File file = new File(filePath);

            File parentDir = file.getParentFile();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
                writer.write(content);
                writer.newLine();
                writer.flush();
            }
        } catch (IOException e) {
            log.error("写入文件失败: " + e.getMessage(), e);
        }
    }

    /**
     * For example, directory /logs and prefix sms give /logs/sms_<yyyy-MM-dd>.txt. A slash is
     * added only when the directory does not already end with one.
     */
    private static String getDailyFilePath(String directory, String prefix) {
        String today = DATE_FORMAT.format(new Date());
        String cacheKey = directory + "_" + prefix + "_" + today;

        return dailyFilePathCache.computeIfAbsent(cacheKey, key -> {
            cleanOldCache(today);

            String fileName = prefix + "_" + today + ".txt";
            return directory.endsWith("/") ? directory + fileName : directory + "/" + fileName;
        });
    }

    private static void cleanOldCache(String today) {
        // Once more than 100 paths are cached, the whole map is emptied rather than trimmed.
        if (dailyFilePathCache.size() > 100) {
            dailyFilePathCache.clear();
            log.info("清理文件路径缓存");
        }
    }

    public static void refreshCache() {
        dailyFilePathCache.clear();
        log.info("文件路径缓存已刷新");
    }
}
