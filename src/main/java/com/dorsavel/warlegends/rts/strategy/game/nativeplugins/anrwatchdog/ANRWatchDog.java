package com.dorsavel.warlegends.rts.strategy.game.nativeplugins.anrwatchdog;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts a tick to the main looper and checks it after the timeout. A tick that has not run means
 * the main thread hangs: the listener gets one ANRError for that hang, and the next tick is posted
 * once the pending one has run. Runs until interrupted.
 */
public class ANRWatchDog extends Thread {

    public interface ANRListener {
        void onAppNotResponding(ANRError error);
    }

    public interface InterruptionListener {
        void onInterrupted(InterruptedException exception);
    }

    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
    private final int m_timeout;
    private volatile ANRListener m_anrListener;
    private volatile InterruptionListener m_interruptionListener;
    /** Names of the reported threads start with this; null reports the main thread alone. */
    private volatile String m_threadNamePrefix = "";
    private volatile boolean m_logThreadsWithoutStackTrace;
    private volatile boolean m_tickPending;

    public ANRWatchDog(int timeout) {
        super("ANRWatchDog");
        m_timeout = timeout;
    }

    public void setANRListener(ANRListener listener) {
        m_anrListener = listener;
    }

    public void setInterruptionListener(InterruptionListener listener) {
        m_interruptionListener = listener;
    }

    public void setReportMainThreadOnly() {
        m_threadNamePrefix = null;
    }

    public void setReportAllThreads() {
        m_threadNamePrefix = "";
    }

    public void setLogThreadsWithoutStackTrace(boolean logThreadsWithoutStackTrace) {
        m_logThreadsWithoutStackTrace = logThreadsWithoutStackTrace;
    }

    @Override
    public void run() {
        boolean reported = false;
        while (!isInterrupted()) {
            if (!m_tickPending) {
                m_tickPending = true;
                reported = false;
                m_mainHandler.post(() -> m_tickPending = false);
            }
            try {
                Thread.sleep(m_timeout);
            } catch (InterruptedException e) {
                InterruptionListener interruptionListener = m_interruptionListener;
                if (interruptionListener != null) {
                    interruptionListener.onInterrupted(e);
                }
                return;
            }
            ANRListener anrListener = m_anrListener;
            if (m_tickPending && !reported && anrListener != null) {
                reported = true;
                String prefix = m_threadNamePrefix;
                anrListener.onAppNotResponding(prefix == null ? ANRError.NewMainOnly(m_timeout)
                        : ANRError.New(m_timeout, prefix, m_logThreadsWithoutStackTrace));
            }
        }
    }
}
