package com.dorsavel.warlegends.rts.strategy.game.nativeplugins.anrwatchdog;

/**
 * Implemented by the game's scripts and handed in through ANRWatchDogController.RegisterCallback.
 * Sections that the report settings turn off arrive as empty strings.
 */
public interface ANRWatchDogCallback {
    void onAppNotResponding(String reason, String logs, String stackTrace, String applicationNativeLogs, String anrLastTracesLogs);
}
