/*
 * Filters a file of phone numbers line by line into an appended UTF-8 output file. A line must
 * hold eleven digits, either alone or followed by a comma and a suffix, and numbers matching the
 * prefix pattern are dropped. Lines with a comma are copied as they are, while bare numbers
 * missing from the blacklist loaded by readFile1 are written with a comma and the current suffix.
 * That suffix starts as six random digits, takes the text after any comma line, and is renewed
 * every 100000 counted lines.
 */
package cmpp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class xuniHandler {

    /**
     * Keyed by the eleven-character lines of the blacklist file, each mapped to 1; getblack fills
     * it before the loop.
     */
    private  static Map blackMdn = new HashMap();
    /**
     * A number starting with any of these prefixes is skipped.
     */
    private static String regex="^(170|171|172|167|162|165|14|192).*$";
    private static Pattern pattern = Pattern.compile(regex);

    private static String ydRegex = "^((\\+86)|(86))?(1(3[4-9]|4[478]|5[0124789]|6[5]|7[28]|8[23478]|9[2578])\\d{8}|170[356]\\d{7})$";
    private static String dxRegex = "^((\\+86)|(86))?1(3[3]|4[19]|5[3]|6[2]|8[019]|7[347]|9[0139])\\d{8}|170[012]\\d{7}$";
    private static Pattern dxPattern = Pattern.compile(dxRegex);
    private static Pattern ydPattern = Pattern.compile(ydRegex);


    public static void getblack(){
        blackMdn = readFile1();
    }


    public static void main(String[] args) {
        String path = "/Users/demo/Documents/data/tfn三网/移动.txt";
        File submit_writer = new File("/Users/demo/Documents/data/tfn三网/移动1.txt");
        File initFile = new File(path);
        // With no input file, the method returns before loading the blacklist or opening the
        // output file.
        if ( !initFile.exists()){
           return ;
        }
        getblack();
        //获取输出流对象
        try(BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(submit_writer, true), "UTF-8"));
            LineNumberReader reader = new LineNumberReader(new InputStreamReader(new FileInputStream(initFile)))){
            String line = null;
            String newLine = null;

            Pattern pattern1 = Pattern.compile("^[0-9]*$");
            int i=0;
            String sub = getStringRandom();
            // Reading stops at the end of the file, and also at the first empty or whitespace-only
            // line, since isNotBlank is false for both.
            while (StringUtils.isNotBlank(line = reader.readLine())) {
                // For "13912345678,abc" the number is the first 11 characters and the suffix
                // starts after the separator at index 11, giving "abc"; that suffix is then used
                // for later bare numbers too.
                if(line.length() > 11){
                    if(!line.contains(",")){
                        continue;
                    }
                    sub=line.substring(12);
                    newLine=line.substring(0,11);

                }else {

                    newLine=line;
                    // Lines under 11 characters are skipped; a line of exactly 11 is taken as the
                    // number.
                    if(newLine.length()<11){
                        continue;

                    }

                }
                // Lines whose number part is not all digits are printed and skipped.
                if(!pattern1.matcher(newLine).matches()){
                    System.out.println(line.length()+",new line:" + line);
                    continue;
                }
                if(pattern.matcher(newLine).matches()){
                    continue;
                }
                StringBuffer buffer = new StringBuffer();
                // Comma lines are written unchanged, without the blacklist check.
                if(line.contains(",")){
                    buffer.append(line);
                    buffer.append("\n");
                    writer.write(buffer.toString());
                    //强制将缓冲区中的数据写出
                    writer.flush();
                }else{
                    if(!blackMdn.containsKey(newLine)){

                        newLine+=","+sub;
                        buffer.append(newLine);
                        buffer.append("\n");
                        writer.write(buffer.toString());
                        //强制将缓冲区中的数据写出
                        writer.flush();
                    }
                }
                // Counts every line that passed the checks above, including blacklisted numbers
                // that were not written.
                i++;
                if(i%100000 == 0){
                    sub = getStringRandom();
                }

            }

        }catch(IOException e){
            e.printStackTrace();
        }
        System.out.println("结束！");


    }

    /**
     * Six digits, each 0 to 8.
     */
    public static String getStringRandom() {
        Random random = new Random();
        String str = String.valueOf(random.nextInt(9));
        for (int i = 0; i < 5; i++) {
            str = str + random.nextInt(9);
        }
        return str;
    }

    public static Map<String,Integer> readFile1(){
        Map map = new HashMap();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/Users/demo/Documents/data/dead.txt")))) {
            String line = null;
            int i=0;
            // The first line is read and discarded before the loop.
            line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                // Only lines of exactly 11 characters enter the blacklist.
                if(line.length() == 11){
                   map.put(line,1);
                }
            }

        } catch (Exception e) {
            // On an error the map keeps whatever was read so far; a missing file leaves it empty,
            // so no number is treated as blacklisted.
            e.printStackTrace();

        }
        return map;
    }
}
