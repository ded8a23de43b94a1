/*
 * Static helpers that read or clear this process's logcat buffer, report the install time and heap
 * limit, and open system settings screens for exact alarms and notifications. The methods share no
 * state. Each one reads the current activity or the runtime when it is called, so the
 * activity-based ones need UnityPlayer.currentActivity to be set. Failures in logcat, the package
 * lookup or the memory query become null, 0 or nothing instead of exceptions.
 */
package com.dorsavel.warlegends.rts.strategy.game.nativeplugins;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GGNativeUtils {

	/**
	 * Both command forms print and exit instead of following the log, so readLine reaches end of
	 * stream. A positive count such as 200 becomes "logcat -t 200", the last 200 lines, while zero
	 * or a negative count dumps the whole buffer with -d. Returns null if the process can't be
	 * started or read, and the finally block destroys the process on every path.
	 */
	public static String[] GetNativeLogs(int maxLinesCount) {
		List<String> logs = new ArrayList<>();
		Process process = null;
		try {
			String[] cmd = new String[]{"logcat", "-d"};
			if (maxLinesCount > 0) {
				cmd = new String[]{"logcat", "-t", String.valueOf(maxLinesCount)};
			}
			process = Runtime.getRuntime().exec(cmd);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				logs.add(line);
			}
			return logs.toArray(new String[logs.size()]);
		} catch (IOException e) {
			return null;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	public static void ClearNativeLogs() {
		try {
			// The command is started but not waited for, so a read straight after may still see
			// old lines; a failure to start it is ignored.
			Runtime.getRuntime().exec(new String[]{"logcat", "-c"});
		} catch (IOException e) {
		}
	}

	public static long GetInstallTime() {
		try {
			// firstInstallTime is in milliseconds since the epoch; 0 is returned when the package
			// lookup fails.
			return UnityPlayer.currentActivity.getApplicationContext().getPackageManager()
					.getPackageInfo(UnityPlayer.currentActivity.getApplicationContext().getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("GGNativeUtils", "Error on GetInstallTime()", e);
			return 0;
		}
	}

	public static boolean ShouldShowRequestPermissionRationale(String permission) {
		return ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permission);
	}

	public static boolean CanScheduleExactAlarms() {
		AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Activity.ALARM_SERVICE);
		// The SDK check comes first so canScheduleExactAlarms, which only exists from Android 12
		// (S), is never called on older versions, where the method reports true.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms();
	}

	public static void RequestPermissionToScheduleExactAlarms() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// Below Android 12 this does nothing, matching CanScheduleExactAlarms returning true
			// there.
			UnityPlayer.currentActivity.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM));
		}
	}

	public static void OpenAppNotificationSettings() {
		Intent settingsIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			settingsIntent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra(Settings.EXTRA_APP_PACKAGE, UnityPlayer.currentActivity.getApplicationContext().getPackageName());
		} else {
			// Older versions have no notification settings screen, open the app details screen instead
			settingsIntent = new Intent();
			settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
			settingsIntent.setData(Uri.parse("package:" + UnityPlayer.currentActivity.getApplicationContext().getPackageName()));
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		}

		UnityPlayer.currentActivity.startActivity(settingsIntent);
	}

	public static long GetRuntimeMaxMemory() {
		try {
			// maxMemory is in bytes and is Long.MAX_VALUE when the runtime sets no limit.
			return Runtime.getRuntime().maxMemory();
		} catch (Exception e) {
			Log.e("GGNativeUtils", "Error on GetRuntimeMaxMemory()", e);
			return 0;
		}
	}

}
