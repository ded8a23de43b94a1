/*
 * Checks GGNativeUtils's static calls against Robolectric's shadow services: reading and clearing
 * logs, install time, permission rationale, exact alarms, two settings screens and the heap limit.
 * Before each test, setUp puts a fresh activity into UnityPlayer.currentActivity. The tests then
 * arrange their expectations on shadows of that activity and its package manager, and read results
 * back from those same shadows.
 */
package com.dorsavel.warlegends.rts.strategy.game.nativeplugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorsavel.warlegends.rts.strategy.game.BuildConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GGNativeUtilsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // runOnMainSync waits for the runnable, so the field is already set when the next line
        // reads it.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() ->
                UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get());
        activity = UnityPlayer.currentActivity;
    }

    @Test
    public void nativeLogsGiveAllLinesOrTheLastN() {
        Log.i("GGNativeUtilsTest", "first line");
        Log.i("GGNativeUtilsTest", "last line");

        // Other log lines may be present, so the full list is only checked with contains; each
        // line is the level letter, a slash, the tag, a colon and the message.
        List<String> all = Arrays.asList(GGNativeUtils.GetNativeLogs(0));
        assertTrue(all.contains("I/GGNativeUtilsTest: first line"));
        assertTrue(all.contains("I/GGNativeUtilsTest: last line"));
        // With a count of 1, only the newest line may come back, so the array must hold exactly
        // the second message.
        assertArrayEquals(new String[]{"I/GGNativeUtilsTest: last line"}, GGNativeUtils.GetNativeLogs(1));
    }

    @Test
    public void clearedLogsShowOnlyNewerLines() throws InterruptedException {
        Log.i("GGNativeUtilsTest", "before clear");
        GGNativeUtils.ClearNativeLogs();
        // ClearNativeLogs does not wait for logcat to end.
        for (int i = 0; i < 500 && Arrays.asList(GGNativeUtils.GetNativeLogs(0)).contains("I/GGNativeUtilsTest: before clear"); i++) {
            // Polls every 10 ms, at most 500 times (about 5 s), until the old line is gone; if it
            // never goes, the loop ends and the assertFalse below fails.
            Thread.sleep(10);
        }
        // Logged only after the clear has taken effect, so a late clear cannot wipe this line.
        Log.i("GGNativeUtilsTest", "after clear");

        List<String> logs = Arrays.asList(GGNativeUtils.GetNativeLogs(0));
        assertTrue(logs.contains("I/GGNativeUtilsTest: after clear"));
        assertFalse(logs.contains("I/GGNativeUtilsTest: before clear"));
    }

    @Test
    public void installTimeIsTheFirstInstallTimeOrZeroWhenTheLookupFails() {
        // The package info is changed in place before the call, so the expected 1234 must come
        // from the package manager's current record.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(BuildConfig.APPLICATION_ID).firstInstallTime = 1234L;
        assertEquals(1234L, GGNativeUtils.GetInstallTime());

        // Once the package is gone the lookup fails, and the test expects 0 rather than an
        // exception.
        shadowOf(activity.getPackageManager()).removePackage(BuildConfig.APPLICATION_ID);
        assertEquals(0L, GGNativeUtils.GetInstallTime());
    }

    @Test
    public void permissionRationaleComesFromThePackageManager() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertTrue(GGNativeUtils.ShouldShowRequestPermissionRationale(Manifest.permission.CAMERA));
    }

    @Test
    public void exactAlarmsFollowTheAlarmManager() {
        // Only the true case is arranged, so the test shows the result follows the alarm manager,
        // not a fixed value.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertTrue(GGNativeUtils.CanScheduleExactAlarms());
    }

    @Test
    public void exactAlarmPermissionScreenIsOpened() {
        GGNativeUtils.RequestPermissionToScheduleExactAlarms();
        // The action is written out as a string and must match the first intent the activity
        // started.
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void notificationSettingsAreOpenedForThisApp() {
        GGNativeUtils.OpenAppNotificationSettings();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        // The package extra must carry this app's application id, so the screen is for this app
        // and not another.
        assertEquals(BuildConfig.APPLICATION_ID, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void runtimeMaxMemoryIsTheHeapLimit() {
        // The expected value is read from the same Runtime in the same JVM, so no fixed number is
        // needed.
        assertEquals(Runtime.getRuntime().maxMemory(), GGNativeUtils.GetRuntimeMaxMemory());
    }
}
