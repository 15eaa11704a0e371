/*
 * Holds two static channel maps and offers small helpers. One helper estimates a map's memory
 * through Lucene's RamUsageEstimator, and main packs a long into a UUID and reads one back. Two
 * private loaders parse local files. readFile turns JSON lines into a set of keys. readFile1
 * parses semicolon-separated lines into channel, then words, then suffix lists, split into two
 * maps by a sign flag, and swaps these into the static fields once parsing completes.
 */
package cmpp;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.lucene.util.RamUsageEstimator;

public class MemoryUtil {
	
	/**
	 * Keyed by mobile channel id, then by words, down to a list of "suffix,flag" strings. The m
	 * map holds lines whose sign flag is not "1"; the w map holds lines whose flag is "1".
	 */
	private static Map<String, Map<String, List<String>>> m_channelMap = new ConcurrentHashMap<String, Map<String, List<String>>>();
	private static Map<String, Map<String, List<String>>> w_channelMap = new ConcurrentHashMap<String, Map<String, List<String>>>();
   
	public static long getMapMemoryUsage(Map<?, ?> map) {

        return RamUsageEstimator.sizeOf(map);

    }
	public static void main(String[] args) {
      
		
		  try {
	            long value = 250115184045455590L;
	            
	            // Bytes 0–7 hold value and bytes 8–15 hold zero. The UUID takes its high bits from
	            // offset 8 and its low bits from offset 0, so value becomes the low 64 bits and
	            // the high half is zero.
	            ByteBuffer bb = ByteBuffer.allocate(16);
	            bb.putLong(value);
	            bb.putLong(0L);
	            UUID uuid = new UUID(bb.getLong(8), bb.getLong(0));
	            System.out.println("Generated UUID: " + uuid.toString());
	            	            
	            String uuidStr = "00000000-0000-0000-0378-966f49f5f8e6";
	            UUID uuid1 = UUID.fromString(uuidStr);
	            // Reading the least significant bits reverses the packing above.
	            long value1 = uuid1.getLeastSignificantBits();
	            System.out.println("Restored long value: " + value1);
	        } catch (IllegalArgumentException e) {
	            System.err.println("Invalid UUID format: " + e.getMessage());
	        }
	}
	
	private static Map<String, Boolean> readFile()  {
		
		String spSignExtendFile = "/Users/someuser/Documents/sp_sign_extend_sub";
		long start = System.currentTimeMillis();
		BufferedReader br = null;
		File file = new File(spSignExtendFile);
		if (!file.exists()) {
			// A missing file yields null, not an empty map, so callers must check for it.
			return null;
		}
		Map<String, Boolean> resultMap = new ConcurrentHashMap<>();
		try{
			br = new BufferedReader(new FileReader(spSignExtendFile));
			String line;
	        while ((line = br.readLine()) != null) {
		        // Each line must be a single JSON object. A parse failure is caught below, and the
		        // map keeps the entries read before it.
		        JSONObject obj = JSONObject.parseObject(line);
		        String gid = obj.getString("gid");
		        String sign = obj.getString("sign");
		        String spSignExtend = obj.getString("sp_sign_extend");
		        Integer fixedExtend = obj.getInteger("fixed_extend");
		        SpSignExtendEntity entity = new SpSignExtendEntity("", gid, sign, spSignExtend, fixedExtend);
		        // The key is gid followed directly by sign. Repeated pairs collapse to one entry,
		        // so the logged count is of distinct keys.
		        String key = gid+sign;
		        resultMap.put(key, true);
	        }
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			long end = System.currentTimeMillis();
			// This runs in finally, so the count and time are printed even after a failure.
			System.out.println("sync config success:" + resultMap.size() + "条,cost:" + (end - start) + "ms");
			if(br != null){
				try{
					br.close();
				}catch(Exception e){
					
				}
			}
		}
			
		return resultMap;
	}
	
	
	@SuppressWarnings("resource")
	private  void  readFile1() {
		LineNumberReader read = null;
		// These maps are built locally and published only at the end, so the static fields never
		// hold a half-loaded map.
		Map<String, Map<String, List<String>>> m_channelMap = new ConcurrentHashMap<String, Map<String, List<String>>>();
		Map<String, Map<String, List<String>>> w_channelMap = new ConcurrentHashMap<String, Map<String, List<String>>>();
		try {
			File file = new File("/Users/someuser/Documents/sign_channel");
			int n = 0;
			int m = 0;
			if (file.exists()) {
				read = new LineNumberReader(new InputStreamReader(
						new FileInputStream(file), "utf-8"));
				
				String line = null;
				while ((line = read.readLine()) != null) {
					n++;
					// 0 chinaunicom_channel_id
					// 1 chinamobile_channel_id
					// 2 chinaTelecom_channel_id
					// 3 chinaunicom_channel_suffix
					// 4 chinamobile_channel_suffix
					// 5 chinaTelecom_channel_suffix
					// 6 chinaunicom_channel_suffix_flag
					// 7 chinamobile_channel_suffix_flag
					// 8 chinaTelecom_channel_suffix_flag
					// 9 words
					// 10 signflag 0：n个签名通道;1：w个签名通道
					String[] record = line.split(";");
					// String.split drops trailing empty fields, so a line whose last columns are
					// empty can fall below 10 fields and be skipped. A line with exactly 10 fields
					// gets sign flag "0".
					if (record == null || record.length < 10) {
						continue;
					}
					String unicomChannelId = record[0];
					String mobileChannelId = record[1];
					String telecomChannelId = record[2];
					String unicomChannelSuffix = record[3];
					String mobileChannelSuffix = record[4] == null ? ""
							: record[4];
					String telecomChannelSuffix = record[5];
					String unicomChannelSuffixFlag = record[6];
					String mobileChannelSuffixFlag = record[7];
					String telecomChannelSuffixFlag = record[8];
					String words = record[9];
					
					// 0 n个签名通道，1 w个签名
					String signflag = "0";
					if (record.length > 10) {
						signflag = record[10];
					}
				
					// Only words and the mobile channel id are required. The other carriers'
					// columns are read but never stored.
					if (words == null || "".equals(words)
							|| mobileChannelId == null
							|| "".equals(mobileChannelId)) {
						continue;
					}
					// n 个签名
					if (!"1".equals(signflag)) {
						n++;
						Map<String, List<String>> signMap = m_channelMap
								.get(mobileChannelId);
						if (signMap == null) {
							signMap = new HashMap<String, List<String>>();
							List<String> signList = new ArrayList<String>();
							signList.add(mobileChannelSuffix
									+ ","+mobileChannelSuffixFlag);
							m_channelMap.put(mobileChannelId, signMap);
							signMap.put(words, signList);
						} else {
							List<String> signList = signMap.get(words);
							if (signList == null) {
								signList = new ArrayList<String>();
							}
							signList
									.add(mobileChannelSuffix +","+mobileChannelSuffixFlag);
							signMap.put(words, signList);
						}
					}
					// w个签名
					else {
						m++;
						Map<String, List<String>> signMap = w_channelMap
								.get(mobileChannelId);
						if (signMap == null) {
							signMap = new HashMap<String, List<String>>();
							List<String> signList = new ArrayList<String>();
							signList.add(mobileChannelSuffix
									+ ","+mobileChannelSuffixFlag);
							w_channelMap.put(mobileChannelId, signMap);
							signMap.put(words, signList);
						} else {
							List<String> signList = signMap.get(words);
							if (signList == null) {
								signList = new ArrayList<String>();
							}
							signList
									.add(mobileChannelSuffix +","+mobileChannelSuffixFlag);
							signMap.put(words, signList);
						}
					}
				}
				
			}
			// An exception above skips these assignments, so the previous maps stay. A missing
			// file replaces them with empty maps.
			MemoryUtil.m_channelMap = m_channelMap;
			MemoryUtil.w_channelMap = w_channelMap;
		} catch (Exception e) {
		
		} finally {
			try {
				if (read != null) {
					read.close();
				}
			} catch (IOException e) {
			}
		}

	}
}
