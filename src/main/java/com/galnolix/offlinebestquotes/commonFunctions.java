package com.galnolix.offlinebestquotes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Calendar;

/**
 * What the screens and the boot receiver share: the daily quote alarm, opening a category from
 * the drawer, and the options menu.
 */
public class commonFunctions {

    /** Repeats NotificationService daily from the next 08:00; setting it again replaces it. */
    public static void setAlarm(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        Intent intent = new Intent(context, NotificationService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /** Opens MainActivity on the whole category named title, then finishes activity. */
    public static void NavigationItemSelected(Context context, String title, Activity activity) {
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
        databaseAccess.open();
        int count = databaseAccess.getQuotes(" where type=?", title).size();
        databaseAccess.close();

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("type", title);
        intent.putExtra("min", "0");
        intent.putExtra("max", "" + (count - 1));
        context.startActivity(intent);
        activity.finish();
    }

    /** The options menu's one item, Rate App, opens the app's store page. */
    public static void OnOptionMenuSelected(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
    }
}
