/*
 * Schedules again through commonFunctions.setAlarm on every broadcast it receives, the same call
 * MainActivity makes in onCreate.
 */
package com.galnolix.offlinebestquotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RebootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        commonFunctions.setAlarm(context);
    }
}
