/*
 * Keeps the home-screen widget refreshing by setting a one-shot exact alarm, 70 minutes ahead,
 * that broadcasts ACTION_APPWIDGET_UPDATE with the current widget IDs to SimpleWidgetProvider.
 * scheduleWidgetUpdates and cancelWidgetUpdates build equal PendingIntents (same component, action
 * and request code), and that is what lets a cancel find the alarm a schedule set.
 * updateSchedulingBasedOnWidgets chooses between the two by whether any widget is placed.
 * triggerImmediateUpdate sends the broadcast at once and then arms the next alarm. Each alarm
 * fires once, so a further refresh needs another call to one of these methods.
 */
package net.belrilor.meteireann.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import net.belrilor.meteireann.SimpleWidgetProvider;

public class AlarmManagerWidgetScheduler {
    private static final String TAG = "AlarmWidgetScheduler";
    /**
     * Part of the PendingIntent's identity: schedule and cancel must pass the same value, or the
     * cancel will not match the armed alarm.
     */
    private static final int REQUEST_CODE = 1001;
    /**
     * Computed in int arithmetic as 70 * 60 * 1000 = 4,200,000 ms, well inside int range before it
     * widens to long.
     */
    private static final long UPDATE_INTERVAL_MS = 70 * 60 * 1000; // 70 minutes

    /**
     * Cancels any earlier alarm first, so at most one update alarm from this class is pending.
     * Calling it again pushes the next update out to 70 minutes after the new call.
     */
    public static void scheduleWidgetUpdates(Context context) {
        Log.d(TAG, "Scheduling widget updates with AlarmManager");
        
        // Cancel any existing alarm first
        cancelWidgetUpdates(context);
        
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            Log.e(TAG, "AlarmManager not available");
            return;
        }

        Intent intent = new Intent(context, SimpleWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        
        // Get all widget IDs and add to intent extras
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(context, SimpleWidgetProvider.class);
        // When no widget is placed, the empty array still goes into the extras and the alarm is
        // still set.
        int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent with these widget
        // IDs. FLAG_IMMUTABLE is added only from API 23, where the flag exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
            context, 
            REQUEST_CODE, 
            intent, 
            PendingIntent.FLAG_UPDATE_CURRENT | 
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)
        );

        // A wall-clock deadline, to match RTC_WAKEUP, which wakes the device when it fires; for
        // example, now = 1,000,000 ms gives 5,200,000 ms.
        long startTime = System.currentTimeMillis() + UPDATE_INTERVAL_MS;
        
        // On API 23+ the alarm may also fire while the device is idle
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
        }
        
        Log.d(TAG, "Widget update alarm scheduled for 70 minutes from now");
    }
    
    /**
     * Rebuilds the same PendingIntent as scheduleWidgetUpdates. Extras are not part of the match,
     * so a change in widget IDs since scheduling does not stop the cancel.
     */
    public static void cancelWidgetUpdates(Context context) {
        Log.d(TAG, "Cancelling widget update alarms");
        
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        
        Intent intent = new Intent(context, SimpleWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(context, SimpleWidgetProvider.class);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
            context, 
            REQUEST_CODE, 
            intent, 
            PendingIntent.FLAG_UPDATE_CURRENT | 
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)
        );
        
        alarmManager.cancel(pendingIntent);
    }
    
    public static void updateSchedulingBasedOnWidgets(Context context) {
        // Check if any widgets are still active
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(context, SimpleWidgetProvider.class);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
        
        if (widgetIds.length > 0) {
            Log.d(TAG, "Found " + widgetIds.length + " active widgets, scheduling updates");
            scheduleWidgetUpdates(context);
        } else {
            Log.d(TAG, "No active widgets found, cancelling updates");
            cancelWidgetUpdates(context);
        }
    }
    
    /**
     * With no widgets placed it neither broadcasts nor touches the alarm; otherwise the next alarm
     * is set 70 minutes after this update.
     */
    public static void triggerImmediateUpdate(Context context) {
        Log.d(TAG, "Triggering immediate widget update");
        
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(context, SimpleWidgetProvider.class);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
        
        if (widgetIds.length > 0) {
            Intent intent = new Intent(context, SimpleWidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
            context.sendBroadcast(intent);
            
            // Reschedule for next update
            scheduleWidgetUpdates(context);
        }
    }
}
