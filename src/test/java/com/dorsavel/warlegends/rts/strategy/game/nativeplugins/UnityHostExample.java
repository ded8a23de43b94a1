/*
 * Calls each GGNativeUtils method once and prints the result instead of asserting it, so a run is
 * judged by reading its output. It then registers an ANR callback, starts the watchdog and waits
 * for two reports: one from a held main thread and one from a slow touch dispatch. After that it
 * stops the watchdog, drops the callback and ends the frame thread. The semaphore orders these
 * steps, because each acquire blocks until the callback has released once.
 */
package com.dorsavel.warlegends.rts.strategy.game.nativeplugins;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorsavel.warlegends.rts.strategy.game.nativeplugins.anrwatchdog.ANRWatchDogController;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Semaphore;

/**
 * Plays Unity's part: the host's activity in UnityPlayer.currentActivity, a main looper that turns
 * on its own thread with a clock that moves a frame at a time, and the calls of the game's
 * scripts. Surefire's default run leaves it out; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws InterruptedException {
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() ->
                UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get());
        Activity activity = UnityPlayer.currentActivity;
        // Each pass moves the fake clock 16 ms with SystemClock.sleep and then waits 16 ms of real
        // time, so delayed posts on the main looper come due at about real speed.
        Thread frames = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                SystemClock.sleep(16);
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    // The interrupt sent at the end lands either in this sleep, which returns
                    // here, or is seen by the while test.
                    return;
                }
            }
        });
        frames.start();

        Log.i("UnityHostExample", "Game started.");
        // Asks for the last three lines; "Game started." was logged just before, so it should be
        // among them.
        System.out.println("GetNativeLogs(3):\n" + String.join("\n", GGNativeUtils.GetNativeLogs(3)));
        GGNativeUtils.ClearNativeLogs();
        Thread.sleep(500); // logcat -c runs on its own
        Log.i("UnityHostExample", "Logged after ClearNativeLogs.");
        System.out.println("GetNativeLogs(0) after ClearNativeLogs:\n" + String.join("\n", GGNativeUtils.GetNativeLogs(0)));
        System.out.println("GetInstallTime: " + GGNativeUtils.GetInstallTime());
        System.out.println("ShouldShowRequestPermissionRationale(CAMERA): "
                + GGNativeUtils.ShouldShowRequestPermissionRationale(Manifest.permission.CAMERA));
        System.out.println("CanScheduleExactAlarms: " + GGNativeUtils.CanScheduleExactAlarms());
        GGNativeUtils.RequestPermissionToScheduleExactAlarms();
        // getNextStartedActivity takes the intent off the shadow's queue, so the later call sees
        // only the intent that OpenAppNotificationSettings starts.
        System.out.println("RequestPermissionToScheduleExactAlarms opened: " + shadowOf(activity).getNextStartedActivity());
        GGNativeUtils.OpenAppNotificationSettings();
        System.out.println("OpenAppNotificationSettings opened: " + shadowOf(activity).getNextStartedActivity().toUri(0));
        System.out.println("GetRuntimeMaxMemory: " + GGNativeUtils.GetRuntimeMaxMemory());

        Semaphore reports = new Semaphore(0);
        ANRWatchDogController.RegisterCallback((reason, logs, stackTrace, applicationNativeLogs, anrLastTracesLogs) -> {
            System.out.println("===== ANR report: " + reason + "\n" + logs + "----- Stack trace -----\n" + stackTrace
                    + "----- Native logs -----\n" + applicationNativeLogs + "----- Last ANR traces -----\n" + anrLastTracesLogs);
            reports.release();
        });
        // The 500 here is the touch dispatch threshold that the 800 ms check below exceeds,
        // matching how the controller test pairs 100 with 50 and 150.
        ANRWatchDogController.setReportSettings(true, true, true, 5, true, true, 500, 3, false);
        // The 1000 ms timeout is shorter than the 3000 ms hold below, so at least one check finds
        // the tick still pending.
        ANRWatchDogController.StartWatchDogThread(1000, true, false);
        ANRWatchDogController.TestANR(500, 3000);
        // Blocks until the callback has printed the first report and released a permit.
        reports.acquire();
        // 800 ms is over the 500 ms threshold, so this call gives the second report.
        ANRWatchDogController.CheckActivityDispatchTouchEventTimeout(800);
        reports.acquire();
        // The watchdog stops before the callback goes, and the frame thread stops last, so the
        // clock keeps moving while the watchdog shuts down.
        ANRWatchDogController.StopWatchDogThread();
        ANRWatchDogController.UnregisterCallback();
        frames.interrupt();
    }
}
