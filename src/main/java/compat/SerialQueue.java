/*
 * Runs queued tasks strictly in order on the executor, and keeps the one in flight in active.
 */
package compat;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs queued tasks one at a time on executor; each task calls scheduleNext when it ends.
 */
public final class SerialQueue {
    public final ArrayDeque tasks = new ArrayDeque();
    public final Executor executor;
    public Runnable active;

    public SerialQueue(Executor executor) {
        this.executor = executor;
    }

    public final synchronized void scheduleNext() {
        // An empty queue gives null, which clears active and runs nothing; synchronized keeps two
        // callers from taking the same head.
        Runnable next = (Runnable) this.tasks.poll();
        this.active = next;
        if (next != null) {
            this.executor.execute(next);
        }
    }
}
