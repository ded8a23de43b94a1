/*
 * Starts and stops a single watchdog thread and checks how long touch dispatch took. When either
 * detects a stall, it builds a text report and passes it to the registered callback. Static fields
 * hold the one watchdog, the callback and the report settings; setReportSettings changes what
 * later reports contain. RegisterCallback has to be called before a stall is detected, because
 * without a callback no report is built. TestANR deliberately blocks the main thread so the whole
 * path can be exercised.
 */
package com.dorsavel.warlegends.rts.strategy.game.nativeplugins.anrwatchdog;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorsavel.warlegends.rts.strategy.game.nativeplugins.GGNativeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class ANRWatchDogController {

    /**
     * The one active watchdog; StartWatchDogThread replaces it and StopWatchDogThread clears it.
     */
    private static ANRWatchDog m_watchDogThread;
    /**
     * Read once into a local at the start of each report, so unregistering during a report doesn't
     * affect it; while null, reports are skipped.
     */
    private static ANRWatchDogCallback m_watchDogCallback;
    private static final String LOGS_TAG = "ANRWatchDogController";
    /**
     * Lock shared by the two TestANR tasks; a sleeping thread holding it is what blocks the main
     * thread.
     */
    private static final Object m_testAnrSyncObj = new Object();
    private static final String m_lineSeparator = System.getProperty("line.separator");

    /**
     * Volatile because setReportSettings writes these on one thread while reports are built on
     * watchdog or worker threads; by default only memory and uptime are included.
     */
    private static volatile boolean m_isIncludeMemoryInfo = true;
    private static volatile boolean m_isIncludeUptime = true;
    private static volatile boolean m_isIncludeApplicationNativeLogs;
    /**
     * Passed straight to GGNativeUtils.GetNativeLogs, where 0 or less means the whole log buffer.
     */
    private static volatile int m_applicationNativeLogsMaxCount;
    private static volatile boolean m_isIncludeLastAnrTraces;
    /**
     * The touch-timeout settings are read on whichever thread calls
     * CheckActivityDispatchTouchEventTimeout; the timeout is in milliseconds.
     */
    private static boolean m_dispatchTouchEventTimeoutAnrEnabled;
    private static int m_dispatchTouchEventTimeout = 1000;
    private static int m_dispatchTouchEventTimeoutMaxCount = 3;
    /**
     * Number of slow-touch reports sent; it is compared with the max count to cap them and is only
     * ever incremented here.
     */
    private static int m_dispatchTouchEventTimeoutSendedCount;
    private static boolean m_dumpStackOnDispatchTouchEventTimeout;

    public static void RegisterCallback(ANRWatchDogCallback onAnrListener) {
        m_watchDogCallback = onAnrListener;
    }

    public static void UnregisterCallback() {
        m_watchDogCallback = null;
    }

    public static void StartWatchDogThread(int timeout, boolean reportMainThreadOnly, boolean logThreadsWithoutStackTrace) {
        // Stopping first means only one watchdog runs; the new one gets the timeout and
        // thread-reporting mode and sends its errors through createAndSendReport.
        StopWatchDogThread();

        m_watchDogThread = new ANRWatchDog(timeout);
        m_watchDogThread.setLogThreadsWithoutStackTrace(logThreadsWithoutStackTrace);

        if (reportMainThreadOnly) {
            m_watchDogThread.setReportMainThreadOnly();
        } else {
            m_watchDogThread.setReportAllThreads();
        }

        m_watchDogThread.setANRListener(e -> {
            Log.w(LOGS_TAG, "AppNotResponding detected! The main thread of the application is not responding.");
            createAndSendReport("The main thread of the application is not responding.", e);
        });

        m_watchDogThread.start();
    }

    public static void StopWatchDogThread() {
        if (m_watchDogThread == null) {
            return;
        }

        // Both listeners are detached before the interrupt, and the field is cleared so a later
        // start or stop doesn't touch the old thread.
        m_watchDogThread.setANRListener(null);
        m_watchDogThread.setInterruptionListener(null);
        m_watchDogThread.interrupt();
        m_watchDogThread = null;
    }

    public static void setReportSettings(boolean isIncludeMemoryInfo,
                                         boolean isIncludeUptime,
                                         boolean isIncludeApplicationNativeLogs,
                                         int applicationNativeLogsMaxCount,
                                         boolean isIncludeLastAnrTraces,
                                         boolean dispatchTouchEventTimeoutEnabled,
                                         int dispatchTouchEventTimeout,
                                         int dispatchTouchEventTimeoutMaxCount,
                                         boolean dumpStackOnDispatchTouchEventTimeout) {
        // New values apply to reports built after this call; the touch values take effect on the
        // next dispatch check.
        m_isIncludeMemoryInfo = isIncludeMemoryInfo;
        m_isIncludeUptime = isIncludeUptime;
        m_isIncludeApplicationNativeLogs = isIncludeApplicationNativeLogs;
        m_applicationNativeLogsMaxCount = applicationNativeLogsMaxCount;
        m_isIncludeLastAnrTraces = isIncludeLastAnrTraces;

        m_dispatchTouchEventTimeoutAnrEnabled = dispatchTouchEventTimeoutEnabled;
        m_dispatchTouchEventTimeout = dispatchTouchEventTimeout;
        m_dispatchTouchEventTimeoutMaxCount = dispatchTouchEventTimeoutMaxCount;
        m_dumpStackOnDispatchTouchEventTimeout = dumpStackOnDispatchTouchEventTimeout;
    }

    public static void CheckActivityDispatchTouchEventTimeout(long elapsed) {
        // With the default 1000 ms timeout and cap of 3, an elapsed time of 1500 triggers while
        // fewer than 3 reports have gone out, and 900 does nothing. In warning-only mode the
        // counter isn't touched, so a warning is logged on every slow dispatch.
        if (elapsed >= m_dispatchTouchEventTimeout && m_dispatchTouchEventTimeoutSendedCount < m_dispatchTouchEventTimeoutMaxCount) {
            if (!m_dispatchTouchEventTimeoutAnrEnabled) {
                Log.w(LOGS_TAG, "CheckActivityDispatchTouchEventTimeout() The processing of the DispatchTouchEvent took over " + m_dispatchTouchEventTimeout + "ms. Elapsed: " + elapsed);
                return;
            }
            if (m_dumpStackOnDispatchTouchEventTimeout) {
                Thread.dumpStack();
            }
            try {
                // The count goes up before the thread starts, so the cap holds even if building
                // the report fails.
                m_dispatchTouchEventTimeoutSendedCount++;
                final ANRError error = ANRError.New(elapsed, "", false);
                class GenerateDispatchTouchEventTimeoutReportRunnable implements Runnable {
                    private ANRError error;

                    GenerateDispatchTouchEventTimeoutReportRunnable(ANRError error) {
                        this.error = error;
                    }

                    @Override
                    public void run() {
                        try {
                            Log.w(LOGS_TAG, "AppNotResponding detected! The dispatchTouchEvent event was being processed for more than " + m_dispatchTouchEventTimeout + "ms. Elapsed: " + elapsed);
                            createAndSendReport("The dispatchTouchEvent event took too long to process.", error);
                        } catch (Exception e) {
                            Log.e(LOGS_TAG, "Error on generate DispatchTouchEventTimeout report in thread.", e);
                        }
                    }
                }

                // The report is built on a new thread because it reads files and runs processes,
                // which would otherwise add to the caller's already slow dispatch.
                new Thread(new GenerateDispatchTouchEventTimeoutReportRunnable(error)).start();

            } catch (Exception e) {
                Log.e(LOGS_TAG, "CheckActivityDispatchTouchEventTimeout() Error. Elapsed: " + elapsed, e);
            }
        }
    }

    /**
     * Builds four text sections (summary logs, the error's stack trace, optional logcat lines and
     * optional ANR traces) and hands them to the callback on the current thread. If a step throws,
     * the exception text goes into logs and the later sections are skipped, but whatever was
     * gathered is still sent, with empty strings for sections never built.
     */
    private static void createAndSendReport(String anrReason, ANRError error) {
        final ANRWatchDogCallback callback = m_watchDogCallback;
        if (callback == null) {
            return;
        }

        final long reportGenerationStartTime = System.currentTimeMillis();
        StringBuilder logs = new StringBuilder();
        StringBuilder stackTrace = new StringBuilder();
        StringBuilder applicationNativeLogs = null;
        StringBuilder anrLastTracesLogs = null;

        try {
            appendLine(logs, "Reason: " + anrReason);
            appendLine(logs, "DateTime: " + new Date().toString());
            // CODENAME is the release codename, "REL" on release builds, not the version number.
            appendLine(logs, "Build: " + Build.VERSION.CODENAME);

            if (m_isIncludeMemoryInfo) {
                appendLine(logs, "-----   Memory Info -----");
                cat(logs, "/proc/meminfo");
            }

            if (m_isIncludeUptime) {
                appendLine(logs, "-----   Uptime -----");
                exec(logs, "uptime");
            }

            // Log.getStackTraceString formats the error together with its causes.
            appendLine(stackTrace, Log.getStackTraceString(error));

            if (m_isIncludeApplicationNativeLogs) {
                applicationNativeLogs = new StringBuilder();
                String[] nativeLogs = GGNativeUtils.GetNativeLogs(m_applicationNativeLogsMaxCount);
                if (nativeLogs != null) {
                    for (String line : nativeLogs) {
                        appendLine(applicationNativeLogs, line);
                    }
                }
            }

            if (m_isIncludeLastAnrTraces) {
                anrLastTracesLogs = new StringBuilder();
                // A missing or unreadable file isn't fatal: cat writes the exception text into
                // this section instead.
                cat(anrLastTracesLogs, "/data/anr/traces.txt");
            }

        } catch (Exception e) {
            appendLine(logs, e.toString());
        }

        // Appended after the try so the timing appears even when a section failed.
        appendLine(logs, "Report generation time: " + (System.currentTimeMillis() - reportGenerationStartTime) + " ms.");


        callback.onAppNotResponding(anrReason,
                logs.toString(),
                stackTrace.toString(),
                applicationNativeLogs != null ? applicationNativeLogs.toString() : "",
                anrLastTracesLogs != null ? anrLastTracesLogs.toString() : "");
    }

    private static void appendLine(StringBuilder b, String line) {
        b.append(line + m_lineSeparator);
    }

    /**
     * Runs the command and copies only its standard output into b. It always ends with dashes, the
     * run time and a blank line; for example exec(logs, "uptime") yields the uptime line, the
     * dashes, "Command execution time: 12 ms." and an empty line. Any Throwable becomes one line
     * of text, and the process is destroyed either way.
     */
    private static void exec(StringBuilder b, String... cmd) {
        Process process = null;
        long startTime = System.currentTimeMillis();
        try {
            process = Runtime.getRuntime().exec(cmd);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                b.append(line + m_lineSeparator);
            }
        } catch (Throwable e) {
            appendLine(b, e.toString());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        appendLine(b, "--------------------------");
        appendLine(b, "Command execution time: " + (System.currentTimeMillis() - startTime) + " ms.");
        appendLine(b, "");
    }

    /**
     * Reads the file line by line, and try-with-resources closes it. Like exec, it records errors
     * as text and always ends with the dashes, the timing and a blank line.
     */
    private static void cat(StringBuilder b, String filePath) {
        long startTime = System.currentTimeMillis();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(filePath))))) {
            String line;
            while ((line = reader.readLine()) != null) {
                b.append(line + m_lineSeparator);
            }
        } catch (Throwable e) {
            appendLine(b, e.toString());
        }
        appendLine(b, "--------------------------");
        appendLine(b, "Cat execution time: " + (System.currentTimeMillis() - startTime) + " ms.");
        appendLine(b, "");
    }

    /**
     * Forces an ANR for testing. After `after` ms a background thread takes the lock and sleeps
     * for `during` ms, and 100 ms later a main-thread task waits for the same lock. With after
     * 2000 and during 10000, the main thread stalls from about 2.1 s to 12 s. The 100 ms gap is
     * what lets the sleeper take the lock first; if during is under 100 there is no stall.
     */
    public static void TestANR(int after, int during) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (m_testAnrSyncObj) {
                        try {
                            Log.w(LOGS_TAG, "Start sleep.");
                            Thread.sleep(during);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }, after);

        // The main thread blocks here until the sleeping thread releases the lock
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (m_testAnrSyncObj) {
                    Log.w(LOGS_TAG, "Stop sleep.");
                }
            }
        }, after + 100);
    }

    private static void logDebug(String txt) {
    }

}
