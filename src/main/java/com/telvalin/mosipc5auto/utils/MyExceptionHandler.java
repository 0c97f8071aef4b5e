package com.telvalin.mosipc5auto.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Installed by a screen as the default handler: after an uncaught exception the given screen is
 * started again a second later, then the exception goes on to the handler that was installed
 * before (which ends the process).
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;
    public final Class<?> activityClass;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public MyExceptionHandler(Activity activity, Class<?> activityClass) {
        this.context = activity.getApplicationContext();
        this.activityClass = activityClass;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Each screen installs its own handler; keep the original one so a crash restarts only
        // the latest screen.
        if (previous instanceof MyExceptionHandler) {
            previous = ((MyExceptionHandler) previous).defaultHandler;
        }
        this.defaultHandler = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        throwable.printStackTrace();
        try {
            Intent intent = new Intent(context, activityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | NotificationHelper.getPendingIntentFlag());
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
