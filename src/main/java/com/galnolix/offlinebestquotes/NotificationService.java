/*
 * Builds one random quote notification for each intent handled. It picks one of ten categories,
 * loads that category's quotes through DatabaseAccess, divides them into five equal windows and
 * picks a random quote inside a random window. It then draws the quote on a random flower
 * background with MainActivity.drawMultilineTextToBitmap. Tapping the notification opens
 * MainActivity with the type, min, max, current and imgposition extras, so that screen shows the
 * same quote and image and pages only inside the chosen window.
 */
package com.galnolix.offlinebestquotes;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import java.util.List;
import java.util.Random;

public class NotificationService extends IntentService {

    private NotificationManager notificationManager;
    private PendingIntent pendingIntent;

    Notification.Builder notificationbuilder;
    /**
     * A fixed id, so each new notification replaces the previous one instead of stacking.
     */
    private static int NOTIFICATION_ID = 1;

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Context context = this.getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        Intent mIntent = new Intent(this, MainActivity.class);
        // These strings must match the type values stored in the database.
        String[] typearray = {"Motivational", "Inspirational", "Sad", "Famous", "Random", "BirthDay", "Family",
                "Health", "Humanity", "Success"};

        Random rs = new Random();
        int irs = rs.nextInt(typearray.length);

        String tp = typearray[irs];
        mIntent.putExtra("type", tp);

        //Load array using type of quotes

        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
        databaseAccess.open();

        // Built in the same form of condition that MainActivity produces with sqlEscapeString, so
        // the indices put in the extras refer to the list that screen loads.
        List<String> quotes = databaseAccess.getQuotes(" where type='" + tp + "'");

        databaseAccess.close();

        // Integer division by 5 drops the remainder: with 103 quotes, the last three, indices 100
        // to 102, fall in no window.
        int count = quotes.size();
        // Example: 103 quotes gives splitrecords 20, and t = 2 gives the window min 40, max 59.
        int splitrecords = count / 5;
        Random ra = new Random();
        int t = ra.nextInt(5);


        int imgrandom1;

        Random ri = new Random();

        final TypedArray flowersArray = getResources().obtainTypedArray(R.array.flowers);

        imgrandom1 = ri.nextInt(flowersArray.length());
        mIntent.putExtra("imgposition", "" + imgrandom1);

        //pick any number between min and max of the chosen fifth of the category
        int current = ra.nextInt(splitrecords) + t * splitrecords;
        mIntent.putExtra("current", "" + current);

        // min and max are the inclusive bounds of window t, t * s to t * s + s - 1 for window size
        // s, the same range current was drawn from.
        mIntent.putExtra("min", "" + (t * splitrecords));
        mIntent.putExtra("max", "" + ((t + 1) * splitrecords - 1));

        // Request code 0 with FLAG_UPDATE_CURRENT makes a matching pending intent that the system
        // already holds take these new extras.
        pendingIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        String quote = quotes.get(current);

        Bitmap dyn = MainActivity.drawMultilineTextToBitmap(getApplicationContext(), flowersArray.getResourceId(imgrandom1, -1), quote);
        // Recycled only after the last getResourceId call; the drawn bitmap no longer needs the
        // array.
        flowersArray.recycle();

        Resources res = this.getResources();

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);


        notificationbuilder = new Notification.Builder(this)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                .setAutoCancel(true).setStyle(new Notification.BigPictureStyle().bigPicture(dyn))
                .setPriority(Notification.PRIORITY_MAX)
                .setSound(alarmSound)
                .setContentTitle("Quote Of the Day")
                .setContentText("Tap to View");


        notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);


        //for android 8 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            NotificationChannel notificationChannel;
            // The builder's channel id must match the id of the channel created just below.
            notificationbuilder.setChannelId("quotes_channel");

            int importance = NotificationManager.IMPORTANCE_HIGH;
            notificationChannel = new NotificationChannel("quotes_channel", "Quotes", importance);
            notificationManager.createNotificationChannel(notificationChannel);

        }


        Notification notification = notificationbuilder.build();
        // Flags and defaults are ORed into the built notification, adding lights, sound and
        // vibration on top of the builder settings; the light blinks 800 ms on and 1000 ms off.
        notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        notification.ledARGB = 0xFFFFA500;
        notification.ledOnMS = 800;
        notification.ledOffMS = 1000;

        notificationManager.notify(NOTIFICATION_ID, notification);


    }
}
