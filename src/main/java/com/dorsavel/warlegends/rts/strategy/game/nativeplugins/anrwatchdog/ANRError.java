package com.dorsavel.warlegends.rts.strategy.game.nativeplugins.anrwatchdog;

import android.os.Looper;

import java.util.Map;

/**
 * A hang of the main thread. Its cause chain holds one entry per reported thread, the main thread
 * first, so that Log.getStackTraceString prints each thread's name and frames.
 */
public class ANRError extends Error {

    private ANRError(long duration, Throwable threads) {
        super("Application Not Responding for at least " + duration + " ms.", threads);
    }

    /**
     * The stack of one thread, printed under the thread's name.
     */
    private static class ThreadStack extends Throwable {
        ThreadStack(Thread thread, StackTraceElement[] stack) {
            super(thread.getName() + " (state = " + thread.getState() + ")");
            setStackTrace(stack);
        }

        @Override
        public synchronized Throwable fillInStackTrace() {
            return this;
        }
    }

    /**
     * The main thread, then every live thread whose name starts with prefix ("" for all); threads
     * with an empty stack only when logThreadsWithoutStackTrace is true.
     */
    static ANRError New(long duration, String prefix, boolean logThreadsWithoutStackTrace) {
        Thread mainThread = Looper.getMainLooper().getThread();
        Throwable first = new ThreadStack(mainThread, mainThread.getStackTrace());
        Throwable last = first;
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (thread != mainThread && thread.getName().startsWith(prefix)
                    && (logThreadsWithoutStackTrace || entry.getValue().length > 0)) {
                Throwable next = new ThreadStack(thread, entry.getValue());
                last.initCause(next);
                last = next;
            }
        }
        return new ANRError(duration, first);
    }

    static ANRError NewMainOnly(long duration) {
        Thread mainThread = Looper.getMainLooper().getThread();
        return new ANRError(duration, new ThreadStack(mainThread, mainThread.getStackTrace()));
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }
}
