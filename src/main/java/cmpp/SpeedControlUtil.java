/*
 * Throttles callers to about maxspeed calls per wall-clock second. Static state holds the current
 * second and a call counter, and the first call only records the second. When the counter reaches
 * maxspeed within that second, the calling thread sleeps until the next second begins.
 */
package cmpp;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpeedControlUtil{
	private static final Logger log = LoggerFactory.getLogger(SpeedControlUtil.class);
	private static AtomicInteger atmi = new AtomicInteger();
	private static long lastsendsecond = 0;
	public static void controlSpeed(int maxspeed){
		if(lastsendsecond>0){
			long currentsecond = System.currentTimeMillis()/1000;
			if(currentsecond==lastsendsecond){
				// The first call of a second set the counter to 1, so with maxspeed 3 the third
				// call in the same second sleeps.
				int currentspeed = atmi.incrementAndGet();
				if(currentspeed>=maxspeed){
					// What remains of this second: at 300 ms in, it sleeps 700 ms.
					long sleep_time = (currentsecond+1)*1000-System.currentTimeMillis();
					if(sleep_time>=1){
						try {
							Thread.sleep(sleep_time);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					log.info("send sleep: "+sleep_time+",currentspeed:"+currentspeed+",maxspeed:"+maxspeed);
				}
			}else{
				// A new second has begun: log how many calls the previous one saw, then restart
				// the count at 1 for this call.
				int currentspeed = atmi.get();
				log.info(",currentsecond:"+currentsecond+",currentspeed:"+currentspeed+",maxspeed:"+maxspeed);
				lastsendsecond = currentsecond;
				atmi.set(1);
			}
		}else{
			lastsendsecond = System.currentTimeMillis()/1000;
			atmi.set(1);
		}
	}
}
