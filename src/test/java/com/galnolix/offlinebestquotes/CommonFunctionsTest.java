/*
 * Checks under Robolectric what commonFunctions and its callers share: the daily 08:00 alarm, the
 * drawer's jump to a whole category, the Rate App item and the notification the alarm posts. The
 * alarm must be set both by reaching the quote screen and by the boot broadcast. Screen tests
 * start from StartApp.launch, which follows the launcher activity to MainActivity. The alarm is
 * read back from the shadow AlarmManager and its saved intent is fed to NotificationService. The
 * notification's tap intent then opens the screen again, so one chain runs from alarm to quote.
 */
package com.galnolix.offlinebestquotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/** The daily alarm, the drawer's categories, the options menu and the quote notification. */
@RunWith(RobolectricTestRunner.class)
public class CommonFunctionsTest {
    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Reads back the earliest alarm the shadow AlarmManager holds, whichever code scheduled it.
     */
    private ScheduledAlarm dailyAlarm() {
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarmManager).getNextScheduledAlarm();
    }

    /**
     * The two bounds on the trigger check setAlarm's roll-over: an 08:00 already past moves to the
     * next day, so the first trigger lies within the coming 24 hours; at 09:30 it falls at 08:00
     * tomorrow, 22.5 hours on.
     */
    private void assertDailyQuoteAlarm(ScheduledAlarm alarm) {
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, first.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        // The PendingIntent's saved intent must target NotificationService, the component the
        // alarm starts each day.
        assertEquals(NotificationService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void quoteScreenSetsTheDailyAlarm() throws Exception {
        // The test never calls setAlarm itself: reaching the quote screen through the launcher
        // must schedule the alarm.
        StartApp.launch();
        assertDailyQuoteAlarm(dailyAlarm());
    }

    private ScheduledAlarm alarmAfterBoot() {
        // The boot broadcast is delivered only when the main looper runs, so idling it has to come
        // before reading the alarm.
        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        return dailyAlarm();
    }

    @Test
    public void bootSetsTheDailyAlarm() {
        assertDailyQuoteAlarm(alarmAfterBoot());
    }

    @Test
    public void drawerCategoryOpensItsWholeWindowAndFinishesTheOldScreen() throws Exception {
        MainActivity activity = StartApp.launch().get();
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(R.id.nav_sad, 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Sad", next.getStringExtra("type"));
        assertEquals("0", next.getStringExtra("min"));
        // Sad holds 13 quotes, so max is count - 1 = 12 and the window spans the whole category, 0
        // .. 12.
        assertEquals("12", next.getStringExtra("max"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsItemOpensTheStorePage() throws Exception {
        MainActivity activity = StartApp.launch().get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_rate));

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.galnolix.offlinebestquotes"), store.getData());
    }

    @Test
    public void alarmPostsTheQuoteOfTheDayWhichOpensThatQuote() throws Exception {
        // The alarm's own saved intent, not a new one, drives the service, so this follows what
        // the alarm would deliver.
        Intent alarm = shadowOf(alarmAfterBoot().operation).getSavedIntent();
        NotificationService service = Robolectric.buildService(NotificationService.class, alarm).create().get();
        // Called directly on the test thread, so the notification is posted before the next line
        // reads it.
        service.onHandleIntent(alarm);

        NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Quote Of the Day", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        int current = Integer.parseInt(tap.getStringExtra("current"));
        int min = Integer.parseInt(tap.getStringExtra("min"));
        // hfval shows the position inside the window, current - min; with current 40 and min 36 it
        // would read 4.
        assertEquals("" + (current - min), ((TextView) activity.findViewById(R.id.hfval)).getText().toString());
        assertEquals(tap.getStringExtra("imgposition"), ((TextView) activity.findViewById(R.id.hfimgposition)).getText().toString());
    }

    @Test
    public void notificationPicksFromEveryFifthOfACategoryFirstAndLastQuoteIncluded() {
        // Five quotes a category, so each fifth holds one of them.
        SQLiteDatabase database = new DatabaseOpenHelper(application).getWritableDatabase();
        // Keeps, for each type, the five rows with the lowest ids and deletes the rest, in the
        // database file the service then reads.
        database.execSQL("DELETE FROM quotes WHERE id NOT IN (SELECT id FROM quotes q WHERE q.type = quotes.type ORDER BY id LIMIT 5)");
        database.close();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<String> picked = new HashSet<>();
        for (int run = 0; run < 100 && picked.size() < 5; run++) {
            service.onHandleIntent(new Intent());
            // The notification is read under id 1 on every run, so each run checks the one just
            // posted.
            Intent tap = shadowOf(shadowOf(notificationManager).getNotification(1).contentIntent).getSavedIntent();
            assertEquals(tap.getStringExtra("current"), tap.getStringExtra("min"));
            // With one quote per fifth, the window the tap opens narrows to the picked quote
            // alone.
            assertEquals(tap.getStringExtra("current"), tap.getStringExtra("max"));
            picked.add(tap.getStringExtra("current"));
        }
        // Positions 0 and 4 show that the first and last quote can both be picked, so the fifths
        // leave neither end out.
        assertEquals(new HashSet<>(Arrays.asList("0", "1", "2", "3", "4")), picked);
    }
}
