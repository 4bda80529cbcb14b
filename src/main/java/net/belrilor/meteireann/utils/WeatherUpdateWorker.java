/*
 * Runs as a WorkManager job that asks SimpleWidgetProvider to refresh every one of its placed
 * widgets by sending the standard widget update broadcast with their ids. The job fetches no data
 * itself.
 */
package net.belrilor.meteireann.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import net.belrilor.meteireann.SimpleWidgetProvider;

public class WeatherUpdateWorker extends Worker {
    private static final String TAG = "WeatherUpdateWorker";

    public WeatherUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "Running background weather update...");

        try {
            // Get all active widget IDs for our provider
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
            // Asks the system for the ids of the provider's current widget instances.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(getApplicationContext(), SimpleWidgetProvider.class));

            if (appWidgetIds.length > 0) {
                Log.d(TAG, "Updating " + appWidgetIds.length + " widget(s)");

                // Send an update broadcast for all widgets to SimpleWidgetProvider
                Intent updateIntent = new Intent(getApplicationContext(), SimpleWidgetProvider.class);
                updateIntent.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // Passing all ids in one broadcast means the provider handles every widget in a
                // single update call.
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                getApplicationContext().sendBroadcast(updateIntent);

                Log.d(TAG, "Widget update broadcast sent successfully");
            } else {
                Log.d(TAG, "No active widgets found, skipping update");
            }

            // The job counts as a success even when no widgets exist, so the periodic schedule
            // carries on.
            return Result.success();

        } catch (Exception e) {
            Log.e(TAG, "Error updating widgets", e);
            // Any exception makes WorkManager run the job again later under its backoff policy,
            // instead of marking it as failed.
            return Result.retry();
        }
    }
}
