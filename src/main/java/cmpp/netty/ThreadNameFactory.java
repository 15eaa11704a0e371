/*
 * Supplies threads named prefix-1, prefix-2 and so on; the atomic counter keeps the names distinct
 * when several callers ask for threads at once.
 */
package cmpp.netty;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread of a pool prefix-N.
 */
public class ThreadNameFactory implements ThreadFactory {
    private final String prefix;
    private final AtomicInteger number = new AtomicInteger(1);

    public ThreadNameFactory(String prefix) {
        this.prefix = prefix;
    }

    public Thread newThread(Runnable r) {
        return new Thread(r, prefix + "-" + number.getAndIncrement());
    }
}
