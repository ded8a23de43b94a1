/*
 * Tests ANRWatchDogController end to end through its callback. Each report arrives as five strings
 * in a queue, which the tests poll with timeouts, so a missing report shows up as null instead of
 * a hang. hangMainThread blocks the main looper through TestANR and then moves the fake clock;
 * slow touch dispatch is tested by passing elapsed times straight in. setUp registers the
 * callback, and tearDown stops the watchdog and drops the callback, so one test's thread or
 * callback cannot feed the next.
 */
package com.dorsavel.warlegends.rts.strategy.game.nativeplugins.anrwatchdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The main looper turns on its own thread, as Unity's main thread does.
 */
@RunWith(RobolectricTestRunner.class)
public class ANRWatchDogControllerTest {

    /** Where TestANR's runnable blocks the main thread. */
    private static final String BLOCKED_FRAME = "ANRWatchDogController$2.run";

    /**
     * The callback adds from whatever thread reports and the test thread drains it, so a
     * thread-safe queue is used.
     */
    private final BlockingQueue<String[]> reports = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        ANRWatchDogController.RegisterCallback((reason, logs, stackTrace, applicationNativeLogs, anrLastTracesLogs) ->
                reports.add(new String[]{reason, logs, stackTrace, applicationNativeLogs, anrLastTracesLogs}));
    }

    @After
    public void tearDown() {
        ANRWatchDogController.StopWatchDogThread();
        ANRWatchDogController.UnregisterCallback();
    }

    private static void hangMainThread(int during) throws InterruptedException {
        // The count of "Start sleep." lines taken before the call shows, once it rises, that
        // TestANR's runnable has started to block.
        long started = startedSleeps();
        ANRWatchDogController.TestANR(0, during);
        // TestANR's blocking post waits 100 ms on the fake clock, moved on once the lock is held.
        for (int i = 0; i < 500 && startedSleeps() == started; i++) {
            // Waits up to 500 × 10 ms, about 5 s, for a new "Start sleep." line before moving the
            // clock.
            Thread.sleep(10);
        }
        SystemClock.sleep(100);
    }

    private static long startedSleeps() {
        // Robolectric resets ShadowLog per test, so this counts only this test's lines; only a
        // change in the count matters.
        return ShadowLog.getLogsForTag("ANRWatchDogController").stream().filter(item -> item.msg.equals("Start sleep.")).count();
    }

    @Test
    public void hangOfTheMainThreadBringsOneReportOfItsStack() throws InterruptedException {
        // These switches match the assertions below: memory info present, uptime absent, and
        // native logs and last traces empty.
        ANRWatchDogController.setReportSettings(true, false, false, 0, false, false, 1000, 3, false);
        // The third assertion's check that this thread's name is absent shows that true limits the
        // stack to the main thread; the next test passes false and finds that name.
        ANRWatchDogController.StartWatchDogThread(200, true, false);
        hangMainThread(1000);

        // Ten seconds is only a ceiling; poll returns as soon as the report comes.
        String[] report = reports.poll(10, TimeUnit.SECONDS);
        assertEquals("The main thread of the application is not responding.", report[0]);
        assertTrue(report[1], report[1].contains("-----   Memory Info -----"));
        assertFalse(report[1], report[1].contains("Uptime"));
        assertTrue(report[2], report[2].contains(BLOCKED_FRAME));
        assertFalse(report[2], report[2].contains(Thread.currentThread().getName()));
        assertEquals("", report[3]);
        assertEquals("", report[4]);
        // A 1000 ms hang spans several 200 ms checks, yet no second report comes within 1.5 s: a
        // hang is reported once.
        assertNull(reports.poll(1500, TimeUnit.MILLISECONDS));

        ANRWatchDogController.UnregisterCallback();
        // With the callback removed, a second hang must add nothing to the queue.
        hangMainThread(1000);
        assertNull(reports.poll(1500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void allThreadsAreReportedUntilTheWatchDogStops() throws InterruptedException {
        // No setReportSettings call here, so only the stack section is checked.
        ANRWatchDogController.StartWatchDogThread(200, false, false);
        hangMainThread(1000);

        String[] report = reports.poll(10, TimeUnit.SECONDS);
        assertTrue(report[2], report[2].contains(BLOCKED_FRAME));
        assertTrue(report[2], report[2].contains(Thread.currentThread().getName()));

        // get() fails the test if no live thread is named "ANRWatchDog".
        Thread watchDog = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("ANRWatchDog") && thread.isAlive()).findFirst().get();
        ANRWatchDogController.StopWatchDogThread();
        // Gives the thread up to 5 s to end after the stop; after that it must be dead.
        watchDog.join(5000);
        assertFalse(watchDog.isAlive());
    }

    @Test
    public void slowTouchDispatchIsReportedAtMostMaxCountTimes() throws InterruptedException {
        // Threshold 100 ms and at most 2 reports; memory info off, uptime on, two native log lines
        // and the last traces on.
        ANRWatchDogController.setReportSettings(false, true, true, 2, true, true, 100, 2, false);
        // 50 ms is under the 100 ms threshold and reports nothing; the three 150 ms calls exceed
        // it, but only two reports may come.
        ANRWatchDogController.CheckActivityDispatchTouchEventTimeout(50);
        for (int i = 0; i < 3; i++) {
            ANRWatchDogController.CheckActivityDispatchTouchEventTimeout(150);
        }

        String[] report = reports.poll(10, TimeUnit.SECONDS);
        assertEquals("The dispatchTouchEvent event took too long to process.", report[0]);
        assertFalse(report[1], report[1].contains("Memory Info"));
        assertTrue(report[1], report[1].contains("-----   Uptime -----"));
        // Splitting by the line separator must give exactly the two native log lines asked for.
        assertEquals(report[3], 2, report[3].split(System.lineSeparator()).length);
        assertTrue(report[4], report[4].contains("/data/anr/traces.txt"));
        // The second report is drained unchecked; the 500 ms poll after it must find no third one.
        reports.poll(10, TimeUnit.SECONDS);
        assertNull(reports.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void slowTouchDispatchIsOnlyLoggedWhileReportingIsOff() throws InterruptedException {
        // With the third switch off, touch dispatch reports are off, so even 5000 ms is only
        // logged.
        ANRWatchDogController.setReportSettings(true, true, false, 0, false, false, 100, 3, false);
        ANRWatchDogController.CheckActivityDispatchTouchEventTimeout(5000);

        // The first log line under the controller's tag must carry the elapsed time passed in.
        assertTrue(ShadowLog.getLogsForTag("ANRWatchDogController").get(0).msg.contains("Elapsed: 5000"));
        assertNull(reports.poll(500, TimeUnit.MILLISECONDS));
    }
}
