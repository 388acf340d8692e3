/*
 * Drives the quote screen under Robolectric with native graphics, so drawn bitmaps have real
 * pixels and sizes. Each test gets a fresh launch from @Before and acts through the bottom
 * toolbar's menu, the drawer and the main looper's schedule. It then checks hfval's position text,
 * the shown bitmap, started intents, toasts and the media store. Pictures that are saved or shared
 * land in the provider StartApp.launch registers, which keeps them as numbered files under the
 * app's files folder. Ad retries are seen only as tasks queued on the main looper.
 */
package com.galnolix.offlinebestquotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.ActionMenuView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The quote screen as the launcher opens it, on Motivational (12 quotes: window 0 .. 11). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private ActivityController<MainActivity> screen;
    private MainActivity activity;
    private TextView hfval;
    private ImageView image;

    @Before
    public void launch() throws Exception {
        screen = StartApp.launch();
        activity = screen.get();
        hfval = activity.findViewById(R.id.hfval);
        image = activity.findViewById(R.id.imgview1);
    }

    /**
     * Fails with a ClassCastException if the image holds anything but a BitmapDrawable.
     */
    private Bitmap shown() {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * Triggers a bottom-bar item by id through its menu, as a tap on it would.
     */
    private void tap(int id) {
        ActionMenuView bottom = activity.findViewById(R.id.toolbar_bottom);
        bottom.getMenu().performIdentifierAction(id, 0);
    }

    /**
     * The provider's query gives one row per file in its folder, so this counts the pictures
     * stored so far.
     */
    private int mediaStoreCount() {
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void launcherOpensFirstCategoryWithBannerAndPicture() {
        assertEquals("Motivational", activity.getIntent().getStringExtra("type"));
        assertEquals("0", hfval.getText().toString());
        // The quote picture is expected 480 px wide; the shared copy is checked for the same
        // width.
        assertEquals(480, shown().getWidth());
        LinearLayout banner = activity.findViewById(R.id.banner_container3);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void nextAndBackPageWithinTheWindow() {
        // Back at position 0 leaves it at 0: the window's start is a floor.
        tap(R.id.menu_back);
        assertEquals("0", hfval.getText().toString());

        Bitmap first = shown();
        tap(R.id.menu_forward);
        assertEquals("1", hfval.getText().toString());
        // A different bitmap object shows the picture was redrawn for the new quote.
        assertNotSame(first, shown());

        tap(R.id.menu_back);
        assertEquals("0", hfval.getText().toString());

        // Fifteen taps from 0 run past the end, and the position stops at 11, the window's last
        // index.
        for (int i = 0; i < 15; i++) {
            tap(R.id.menu_forward);
        }
        assertEquals("11", hfval.getText().toString());
    }

    @Test
    public void saveAndShareOnlyAskForTheStoragePermissionWhenItIsMissing() {
        // Without the permission both taps only ask for it: nothing is stored, no toast shows and
        // every started activity is a permission request.
        tap(R.id.menu_save);
        tap(R.id.menu_share);

        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, mediaStoreCount());
        assertNull(ShadowToast.getLatestToast());
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction());
        }
    }

    @Test
    public void saveStoresThePictureInTheMediaStore() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // While a folder stands where the picture's file goes, it can't be written: no success is claimed.
        new File(activity.getFilesDir(), "media/2.jpg").mkdir();
        // An insert gets the folder's entry count plus one as its id, 2 here with the folder the
        // only entry, so the picture's file would be that very folder.
        tap(R.id.menu_save);
        assertNull(ShadowToast.getLatestToast());

        tap(R.id.menu_save);
        // A count of 1 means the folder is gone after the failed save and only the new picture's
        // file remains.
        assertEquals(1, mediaStoreCount());
        assertEquals("Image is saved successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheStoredPicture() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(R.id.menu_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The stream must open through the content resolver, so the picture was stored in the
        // media store before it was offered.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream stored = activity.getContentResolver().openInputStream(stream)) {
            assertEquals(480, BitmapFactory.decodeStream(stored).getWidth());
        }
    }

    @Test
    public void backClosesTheOpenDrawerFirst() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens without animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);

        activity.onBackPressed();
        // Sixty 16 ms steps give about a second of animation time for the drawer to close.
        for (int frame = 0; frame < 60; frame++) {
            // Robolectric draws no frames, and the drawer slides shut as it draws.
            drawer.computeScroll();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedInterstitialIsRetriedWithDoublingDelaysUntilTheScreenCloses() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Past the first retry and the screen's own start-up tasks, the next retry is the one task
        // left; running it fails again and schedules the next one.
        looper.idleFor(Duration.ofSeconds(3));
        // Task times are in uptime, the clock SystemClock.uptimeMillis reads, so the two can be
        // subtracted.
        long retry = looper.getNextScheduledTaskTime().toMillis();
        // The gap doubles from 8 s to 64 s, then stays at 64 s; idling exactly to the due time
        // runs that retry and no later task.
        for (long seconds : new long[]{8, 16, 32, 64, 64}) {
            looper.idleFor(Duration.ofMillis(retry - SystemClock.uptimeMillis()));
            // The latest-due task is the retry that the failure just scheduled.
            long next = looper.getLastScheduledTaskTime().toMillis();
            assertEquals(seconds * 1000, next - retry);
            retry = next;
        }
        // A loaded ad is shown; the stand-in fails to display it, so it loads again, 2 s after failing.
        activity.onAdLoaded(null);
        looper.idle();
        assertEquals(2000, looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());

        screen.pause().stop().destroy();
        looper.idleFor(Duration.ofMinutes(2));
        // Duration.ZERO is what the looper reports with nothing queued, so any retry surviving
        // destroy would fail this.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }

    @Test
    public void textColourFollowsTheBackgroundBrightness() {
        // Native graphics give real pixels. On the dark background more pixels are pure white than
        // pure black, and on the light one the reverse. An unknown drawable id gives null.
        assertTrue(textPixels(R.drawable.background_dark_blue, Color.WHITE) > textPixels(R.drawable.background_dark_blue, Color.BLACK));
        assertTrue(textPixels(R.drawable.background_light_yellow, Color.BLACK) > textPixels(R.drawable.background_light_yellow, Color.WHITE));
        assertNull(MainActivity.drawMultilineTextToBitmap(activity, -1, "Quote"));
    }

    /**
     * Counts only exact matches, so blended edge pixels count for neither colour.
     */
    private int textPixels(int background, int colour) {
        Bitmap bitmap = MainActivity.drawMultilineTextToBitmap(activity, background, "Quote");
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == colour) {
                    count++;
                }
            }
        }
        return count;
    }
}
