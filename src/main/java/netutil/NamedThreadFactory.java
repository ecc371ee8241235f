/*
 * A ThreadFactory that creates every thread with the single name and daemon flag fixed at
 * construction, so threads it makes cannot be told apart by name.
 */
package netutil;

import java.util.concurrent.ThreadFactory;

/**
 * Gives every thread the same name and daemon flag.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final String name;
    public final boolean daemon;

    public NamedThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, name);
        // Daemon threads do not keep the JVM running once all non-daemon threads have ended.
        thread.setDaemon(daemon);
        return thread;
    }
}
