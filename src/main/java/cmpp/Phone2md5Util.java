/*
 * Writes every 11-digit number under the given prefixes, one per line, into a single text file per
 * call. Each prefix is padded to five digits, and three consecutive five-digit blocks each receive
 * a million numbers. main runs four such files over fixed prefix groups.
 */
package cmpp;

import cn.com.talrolor.sms.protocol.util.SystemMessage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Phone2md5Util {

    public static Logger logger = LoggerFactory.getLogger(Phone2md5Util.class);

    /**
     * The output directory comes from the md5_file_path setting, with a fixed default.
     */
    public static final String dir = SystemMessage.getString("md5_file_path", "/Users/someuser/Documents/jd/transfer");
    public static void phonemd5Create(List<String> phone_pfefix,String fileName){
        if(phone_pfefix != null && phone_pfefix.size() > 0){
             BufferedWriter writer = null;
             try{
                 File file = new File(dir,fileName+".txt");
                 logger.info("start create filename:"+fileName);
                 writer = new BufferedWriter(new FileWriter(file));
                 for(String phone:phone_pfefix){
                     for(int i=0;i<3;i++){
                         int filename = 0;
                         // A 3-character prefix gets "00" and any other gets "0". For example,
                         // "1700" gives blocks 17000–17002, and "162" gives 16200–16202.
                         filename = Integer.valueOf(phone.length()-3==0?phone+"00":phone+"0") + i;
                         long begin = Long.valueOf(filename+"000000");
                         long end = Long.valueOf(filename+"999999");
                         // Each block writes its numbers in order, for example 17000000000 to
                         // 17000999999. That is 1,000,000 lines, so each prefix adds 3,000,000
                         // lines.
                         for(long num = begin;num<=end;num += 1){
                             try{
                                 // A failed write is printed and ends the run, so the caller
                                 // gets the error and not a silently incomplete file.
                                 writer.write(num+"\n");
                             }catch (Exception e){
                                 e.printStackTrace();
                                 throw e;
                             }
                         }
                         logger.info("end create filename:"+filename);
                     }
                 }

             }catch (Exception e){
                 // The writer is closed in finally before the wrapped exception reaches the
                 // caller. Lines already written stay in the file.
                 throw new RuntimeException(e);
             }finally {
                 if(writer != null){
                     try {
                         writer.close();
                     }catch (Exception e){
                         e.printStackTrace();
                     }
                 }
             }
        }else{
            // A null or empty list writes no file and only logs.
            logger.info("input phone_pfefix:"+phone_pfefix+" len > 3");
        }
    }

    public static void main(String[] args) {
        // Each group is written to its own file, named from the second argument.
        List<String> phone_pfefixs = Arrays.asList("1700", "1701", "1702", "162");
        phonemd5Create(phone_pfefixs,"phone_1700");
        List<String> phone_pfefixs1 = Arrays.asList("1703","1705","1706","165");
        phonemd5Create(phone_pfefixs1,"phone_1703");
        List<String> phone_pfefixs2 = Arrays.asList("1704","1707","1708" );
        phonemd5Create(phone_pfefixs2,"phone_1704");
        List<String> phone_pfefixs3 = Arrays.asList("1709","171","167");
        phonemd5Create(phone_pfefixs3,"phone_1709");
    }


}
