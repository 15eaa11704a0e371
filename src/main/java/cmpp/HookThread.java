/*
 * Thread base: close() sets stop for run loops to poll, and subclasses set down once they finish.
 */
package cmpp;

public class HookThread extends Thread {
    protected volatile boolean stop = false;
    protected volatile boolean down = false;
    public void close() {
        this.stop = true;
    }
    public boolean isDown() {
        return down;
    }
}
