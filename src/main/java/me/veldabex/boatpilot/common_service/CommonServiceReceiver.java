/*
 * Keeps CommonService running with a self-rearming alarm: each broadcast starts the service and
 * schedules the next broadcast, by default 30 seconds later. schedule and cancel build the same
 * broadcast PendingIntent, so both act on one shared alarm.
 */
package me.veldabex.boatpilot.common_service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.veldabex.boatpilot.core.helpers.Syslog;

public class CommonServiceReceiver extends BroadcastReceiver {
    private static final long INTERVAL = 30 * 1000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        Syslog.i("CommonServiceReceiver.onReceive(...)");

        try {
            // A failure to start is logged, and the alarm is still re-armed below, so the next
            // attempt comes one interval later.
            context.startService(new Intent(context, CommonService.class));
        } catch (Exception e) {
            Syslog.e("CommonServiceReceiver.onReceive(...)", e);
        }

        schedule(context);
    }

    public static final void schedule (Context context) {
        schedule(context, INTERVAL);
    }

    public static final void schedule (Context context, long interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so only the newest
        // schedule stays armed.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, CommonServiceReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);

        try {
            // An exact wake-up alarm and an alarm clock are both set for the same time and
            // PendingIntent. Failures are swallowed, and if setExact throws, the alarm clock is
            // never set.
            alarmManager.setExact(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + interval,
                alarmIntent
            );

            alarmManager.setAlarmClock(
                new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + interval, alarmIntent),
                alarmIntent
            );
        } catch (Exception ignored) {

        }
    }

    public static final void cancel (Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, CommonServiceReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);

        try {
            alarmManager.cancel(alarmIntent);
        } catch (Exception ignored) {

        }
    }
}
