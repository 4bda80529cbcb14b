package net.belrilor.meteireann.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import net.belrilor.meteireann.SimpleWidgetProvider;

public class WidgetUpdateScheduler {
    private static final String TAG = "WidgetUpdateScheduler";
    private static final String WORK_NAME = "widget_update_work";

    // Update interval in minutes (70 minutes)
    private static final long UPDATE_INTERVAL_MINUTES = 70;

    // Flex interval in minutes
    private static final long FLEX_INTERVAL_MINUTES = 15;

    /**
     * Schedule periodic widget updates using WorkManager, falling back to AlarmManager
     * Default interval: 70 minutes
     */
    public static void scheduleWidgetUpdates(Context context) {
        Log.d(TAG, "Scheduling widget updates every " + UPDATE_INTERVAL_MINUTES + " minutes");

        // Only an exception thrown while enqueuing switches to AlarmManager. A worker that fails
        // later does not.
        try {
            // Try WorkManager first
            scheduleWithWorkManager(context);
        } catch (Exception e) {
            Log.w(TAG, "WorkManager failed, falling back to AlarmManager: " + e.getMessage());
            // Fallback to AlarmManager if WorkManager fails
            AlarmManagerWidgetScheduler.scheduleWidgetUpdates(context);
        }
    }

    /**
     * Schedule using WorkManager (preferred method)
     */
    private static void scheduleWithWorkManager(Context context) {
        // Create constraints for the work request
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED) // Only run when network is available
                .setRequiresBatteryNotLow(false) // Allow running even on low battery for widget updates
                .setRequiresCharging(false) // Don't require charging
                .setRequiresDeviceIdle(false) // Don't require device to be idle
                .build();

        // Create periodic work request
        PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(
                WeatherUpdateWorker.class,
                UPDATE_INTERVAL_MINUTES,
                TimeUnit.MINUTES,
                FLEX_INTERVAL_MINUTES,
                TimeUnit.MINUTES)
                .setConstraints(constraints)
                .addTag("widget_update")
                .build();

        // Enqueue the work request
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                periodicWorkRequest);

        // With KEEP, an already pending WORK_NAME job is left as it is and this request is
        // dropped, so repeated calls do not restart the 70-minute timer.
        Log.d(TAG, "Widget update work scheduled successfully with WorkManager");
    }

    /**
     * Cancel all scheduled widget updates
     */
    public static void cancelWidgetUpdates(Context context) {
        Log.d(TAG, "Cancelling all widget updates");

        try {
            // The AlarmManager cancel below runs whether or not this succeeds, so both mechanisms
            // are always cleared.
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME);
        } catch (Exception e) {
            Log.w(TAG, "WorkManager cancel failed, trying AlarmManager: " + e.getMessage());
        }

        // Also cancel AlarmManager-based updates
        AlarmManagerWidgetScheduler.cancelWidgetUpdates(context);
    }

    /**
     * Reschedule widget updates
     */
    public static void rescheduleWidgetUpdates(Context context) {
        // Cancelling first is what lets new settings take effect, because scheduleWidgetUpdates
        // uses KEEP and would otherwise leave the old work in place.
        Log.d(TAG, "Rescheduling widget updates");

        // Cancel existing work
        cancelWidgetUpdates(context);

        // Schedule new work
        scheduleWidgetUpdates(context);
    }

    /**
     * Schedule widget updates with custom interval
     *
     * @param context         Application context
     * @param intervalMinutes Update interval in minutes
     */
    public static void scheduleWidgetUpdates(Context context, long intervalMinutes) {
        Log.d(TAG, "Scheduling widget updates every " + intervalMinutes + " minutes");

        // Unlike the default overload, this one uses REPLACE, so it overrides any work under
        // WORK_NAME. It has no AlarmManager fallback, so exceptions reach the caller.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(false)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .build();

        // Flex is a third of the interval, floored at 5 minutes: 70 gives 23 and 12 gives 5.
        // WorkManager still raises intervals below 15 minutes to 15.
        PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(
                WeatherUpdateWorker.class,
                intervalMinutes,
                TimeUnit.MINUTES,
                Math.max(5, intervalMinutes / 3), // Flex interval is 1/3 of main interval, at least 5 minutes
                TimeUnit.MINUTES)
                .setConstraints(constraints)
                .addTag("widget_update")
                .build();

        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.REPLACE,
                periodicWorkRequest);

        Log.d(TAG, "Widget update work scheduled with " + intervalMinutes + " minute interval");
    }

    /**
     * Schedule widget updates only if any widgets are active
     */
    public static void scheduleWidgetUpdatesIfNeeded(Context context) {
        // Check if any widgets are active
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context, SimpleWidgetProvider.class));

        // With no widgets nothing is scheduled, and work that is already scheduled is not
        // cancelled.
        if (appWidgetIds.length > 0) {
            Log.d(TAG, "Found " + appWidgetIds.length + " active widgets, scheduling updates");
            scheduleWidgetUpdates(context);
        } else {
            Log.d(TAG, "No active widgets found, skipping update scheduling");
        }
    }

    /**
     * Trigger an immediate widget update
     */
    public static void triggerImmediateUpdate(Context context) {
        // Check if any widgets are active
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context, SimpleWidgetProvider.class));

        if (appWidgetIds.length == 0) {
            Log.d(TAG, "No active widgets found, skipping immediate update");
            return;
        }

        Log.d(TAG, "Triggering immediate widget update for " + appWidgetIds.length + " widgets");

        try {
            // This one-time request has no network constraint, unlike the periodic one, so it can
            // run while offline.
            OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(WeatherUpdateWorker.class)
                    .addTag("immediate_update")
                    .build();

            WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
        } catch (Exception e) {
            Log.w(TAG, "WorkManager immediate update failed, using AlarmManager: " + e.getMessage());
            // Fallback to immediate update via AlarmManager
            AlarmManagerWidgetScheduler.triggerImmediateUpdate(context);
        }
    }
}
