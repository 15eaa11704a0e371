package cmpp;

/**
 * close() sets stop for a subclass loop to check, and subclasses set down once they finish.
 */
public class HookThread extends Thread {
    protected boolean stop = false;
    protected boolean down = false;
    public void close() {
        this.stop = true;
    }
    public boolean isDown() {
        return down;
    }
}
