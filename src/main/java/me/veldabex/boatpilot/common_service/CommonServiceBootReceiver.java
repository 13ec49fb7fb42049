/*
 * Starts CommonService when this receiver fires and logs any start failure to Syslog. It then
 * schedules CommonServiceReceiver even if the start threw.
 */
package me.veldabex.boatpilot.common_service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.veldabex.boatpilot.core.helpers.Syslog;

public class CommonServiceBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Syslog.i("CommonServiceBootReceiver.onReceive(...)");

        try {
            Intent i = new Intent(context, CommonService.class);
            context.startService(i);
        } catch (Exception e) {
            Syslog.e("CommonServiceBootReceiver.onReceive(...)", e);
        }

        CommonServiceReceiver.schedule(context);
    }
}
