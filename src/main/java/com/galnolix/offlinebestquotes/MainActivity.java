/*
 * Shows quotes of one category drawn onto flower background images, and lets the user page through
 * them, share them or save them to the gallery. onCreate reads the extras type, min and max, plus
 * current and imgposition when both are given. It loads every quote of that type through
 * DatabaseAccess and renders one with drawMultilineTextToBitmap. The TextViews hfval and
 * hfimgposition hold the page offset from min and the background index for both onCreate and the
 * bottom menu listener, so share and save redraw exactly what is on screen. The ad listener
 * callbacks show the interstitial as soon as it loads and reload it after failures with a capped
 * backoff.
 */
package com.galnolix.offlinebestquotes;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.github.chrisbanes.photoview.PhotoView;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, MaxAdListener {

    private InterstitialAd iAd;
    private MaxInterstitialAd interstitialAd;
    /**
     * Count of consecutive interstitial load failures; each failure raises the retry delay, and a
     * successful load resets it to 0.
     */
    private int retryAttempt;
    private StartAppAd startAppAd;
    private AdView adView;
    private final Handler retryHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // init Facebook
        AudienceNetworkAds.initialize(this);


        // Init StartApp Ad
        StartAppSDK.init(this, "204019288", true);
        startAppAd = new StartAppAd(this);
        StartAppAd.disableAutoInterstitial();


        //region toolbar,navigatin bar, banner, interstial ad
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        //NavigationBar
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation button to the drawer; calling syncState after
        // adding it as a listener makes the icon match the drawer's starting state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();


        // Instantiate an AdView view
        adView = new AdView(this, "775859996272105_775866249604813", AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container3);

        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();

        AppLovinSdk.getInstance( this ).setMediationProvider( "max" );
        AppLovinSdk.initializeSdk( this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                // The interstitial is created only once the SDK reports it is initialized, so
                // interstitialAd stays null until then; the listener callbacks below can only run
                // after setListener, so they see it set.
                interstitialAd = new MaxInterstitialAd( "def6700d752845be", MainActivity.this );
                interstitialAd.setListener( MainActivity.this );
                interstitialAd.loadAd();
            }
        } );

        //endregion

        ActionMenuView actionMenuView = findViewById(R.id.toolbar_bottom);
        final PhotoView imageView = findViewById(R.id.imgview1);


        Menu menu = actionMenuView.getMenu();
        MenuInflater menuInflater = new MenuInflater(this);
        // The bottom bar's items come from R.menu.photo_edit; the listener below tells them apart
        // by item id.
        menuInflater.inflate(R.menu.photo_edit, menu);

        String type = getIntent().getStringExtra("type");

        // Array of drawable resource ids used as backgrounds; an index into it is kept in
        // hfimgposition and resolved with getResourceId(index, -1).
        final TypedArray flowersArray = getResources().obtainTypedArray(R.array.flowers);

        final TextView hfval = findViewById(R.id.hfval);
        final TextView hfimgposition = findViewById(R.id.hfimgposition);
        // hfval holds the offset of the shown quote from min as text; starting at 0 means
        // quotes[min] is shown unless the current extra overrides it.
        hfval.setText("0");


        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
        databaseAccess.open();

        // sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so
        // type Sad gives where type='Sad'; a missing extra becomes the text null through
        // String.valueOf.
        String condition = " where type=" + DatabaseUtils.sqlEscapeString(String.valueOf(type));

        final List<String> quotes = databaseAccess.getQuotes(condition);
        databaseAccess.close();



        // Both extras are required, because Integer.parseInt throws NumberFormatException on null.
        // min must also be a valid index into quotes.
        int min = Integer.parseInt(getIntent().getStringExtra("min"));
        int maxI =Integer.parseInt(getIntent().getStringExtra("max"));

        String quote = quotes.get(min);


        Random rn= new Random();
        int imgrandom1;
        // Random background index from 0 to length - 1, kept unless the intent supplies
        // imgposition.
        imgrandom1 = rn.nextInt(flowersArray.length());




        // NotificationService sets both extras; the quote at index current is shown and hfval
        // becomes current - min, so paging continues inside the same window. Example: min 40 and
        // current 47 give hfval 7, and forward then loads index 48.
        if (getIntent().getStringExtra("current") != null && getIntent().getStringExtra("imgposition") != null) {
            quote = quotes.get(Integer.parseInt(getIntent().getStringExtra("current")));
            hfval.setText("" + (Integer.parseInt(getIntent().getStringExtra("current")) - min));
            imgrandom1=Integer.parseInt(getIntent().getStringExtra("imgposition"));
        }


        // Storing the background index lets share and save redraw the same image that is on
        // screen.
        hfimgposition.setText("" + imgrandom1);

        imageView.setImageBitmap(drawMultilineTextToBitmap(this, flowersArray.getResourceId(imgrandom1, -1), quote));


        //region Left,Right nagigation
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        //endregion


        //region bottom event
        actionMenuView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // The absolute quote index is always min + cval; any "Image#" prefix is
                // stripped before parsing.
                Integer cval = Integer.parseInt(hfval.getText().toString().replace("Image#",""));

                if (menuItem.getItemId() == R.id.menu_forward) {
                    int i = flowersArray.length();
                    Random rn = new Random();
                    // A new random background is picked on every forward tap, but it is stored in
                    // hfimgposition only when the page actually moves.
                    i = rn.nextInt(i);

                    // Forward paging stops at max. Example: min 21, cval 4 loads index 26 only
                    // if max >= 26.
                    if ((min + cval + 1) <= maxI) {
                        String quote = quotes.get(min + cval + 1);
                        hfimgposition.setText("" + i);
                        hfval.setText(Integer.toString(cval + 1));
                        Bitmap dyn = MainActivity.drawMultilineTextToBitmap(getApplicationContext(), flowersArray.getResourceId(i, -1), quote);
                        imageView.setImageBitmap(dyn);
                    }
                } else if (menuItem.getItemId() == R.id.menu_back) {

                    // At offset 0 the first quote of the window is shown, so back does nothing and
                    // paging never goes below min.
                    if (cval == 0) {

                    } else {
                        int i = flowersArray.length();
                        Random rn = new Random();
                        i = rn.nextInt(i);
                        hfimgposition.setText("" + i);
                        hfval.setText(Integer.toString(cval - 1));
                        String quote = quotes.get(min + cval - 1);
                        Bitmap dyn = MainActivity.drawMultilineTextToBitmap(getApplicationContext(), flowersArray.getResourceId(i, -1), quote);


                        imageView.setImageBitmap(dyn);


                    }


                }
                else if (menuItem.getItemId() == R.id.menu_share) {
                    // CheckDir runs on every share tap, before the permission check and whatever
                    // its result.
                    CheckDir();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String quote = quotes.get(min + cval);

                        // On API 23 and above, write access is a runtime permission; when it is
                        // missing, this tap only asks for it with request code 1 and shares
                        // nothing.
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else {
                            // The background index is read back from hfimgposition so the shared
                            // image matches the one on screen.
                            ShareDesign(flowersArray, Integer.parseInt(hfimgposition.getText().toString()), quote);
                        }
                    } else {

                        // Below API 23 the permission is granted at install time, so the image is
                        // shared at once.
                        ShareDesign(flowersArray, Integer.parseInt(hfimgposition.getText().toString()), quotes.get(min + cval));
                    }

                } else if (menuItem.getItemId() == R.id.menu_save) {
                    CheckDir();

                    String quote = quotes.get(min + cval);
                    // Same permission flow as share: without write access this tap only requests
                    // it, otherwise the design is saved.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else {
                            SaveDesign(flowersArray, Integer.parseInt(hfimgposition.getText().toString()), quote);
                        }
                    } else {

                        SaveDesign(flowersArray, Integer.parseInt(hfimgposition.getText().toString()), quote);
                    }


                }


                // Returning true marks every click as handled, including ids not matched above.
                return true;
            }
        });



        // Schedules through commonFunctions.setAlarm each time this screen is created;
        // RebootReceiver makes the same call on each broadcast it receives.
        commonFunctions.setAlarm(this);
    }

    @Override
    public void onAdLoaded(MaxAd ad)
    {
        // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'

        // Reset retry attempt
        retryAttempt = 0;
        // The ad is shown as soon as it loads, so every successful load, including reloads after
        // failed loads or failed displays, leads straight to a display.
        interstitialAd.showAd();
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error)
    {
        // Interstitial ad failed to load - retry after an exponentially growing delay
        retryAttempt++;
        // The delay is 2^min(6, attempts) seconds: 2 s after the first failure, 4 s after the
        // second, and 64 s from the sixth failure on.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

        // retryHandler is made on the main thread with this screen, and the retry runs there.
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {}

    @Override
    public void onAdHidden(final MaxAd ad) {}

    @Override
    public void onAdClicked(final MaxAd ad) {}

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
    {
        // Interstitial ad failed to display. We recommend loading the next ad
        interstitialAd.loadAd();
    }

    @Override
    public void onAdRevenuePaid(final MaxAd ad) {}


    /**
     * Samples every pixelSpacing-th entry of the flat pixel array and returns the mean of the red,
     * green and blue values, from 0 to 255. Example: a 1000 x 800 bitmap with spacing 5000 samples
     * indices 0, 5000, ... 795000, so n is 160 and the summed channels are divided by 480.
     */
    public static int calculateBrightnessEstimate(Bitmap bitmap, int pixelSpacing) {
        int R = 0; int G = 0; int B = 0;
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int n = 0;
        // getPixels with stride width fills the array row after row, so index i is pixel (i %
        // width, i / width).
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i += pixelSpacing) {
            int color = pixels[i];
            R += Color.red(color);
            G += Color.green(color);
            B += Color.blue(color);
            n++;
        }
        return (R + G + B) / (n * 3);
    }


    /**
     * Decodes the drawable gResId and makes a mutable copy. It picks text and shadow colours from
     * the copy's brightness, finds the largest italic sans-serif size, in 5 dp steps up to 80 dp,
     * whose wrapped and centered layout fits the image height, then draws the text in the middle.
     * Returns null when the resource cannot be decoded.
     */
    public static Bitmap drawMultilineTextToBitmap(Context gContext,
                                                   int gResId,
                                                   String gText) {
        // prepare canvas

        Resources resources = gContext.getResources();
        // Display density converts dp to pixels: at density 2, the 16 dp padding is 32 px and a
        // text size of i dp is 2 * i px.
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, gResId);
        if (bitmap == null) {
            return null;
        }

        Bitmap.Config bitmapConfig = bitmap.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        // Used as the shadow blur radius; the shadow sits 2 px right of and 6 px below the text.
        int borderWidth=6;

        // dark images get white text with a black shadow, bright ones the opposite
        int brightness=calculateBrightnessEstimate(bitmap, 5000);
        // Threshold on the 0 to 255 mean: 99 gets white text, 100 or more gets black.
        if (brightness < 100)
        {
            paint.setColor(Color.WHITE);
            paint.setShadowLayer(borderWidth, 2.0f, 6.0f, Color.BLACK);
        }
        else
        {
            paint.setShadowLayer(borderWidth, 2.0f, 6.0f, Color.WHITE);
            paint.setColor(Color.BLACK);
        }


        // set text width to canvas width minus 16dp padding
        int textWidth = canvas.getWidth() - (int) (16 * scale);

        // init StaticLayout for text
        StaticLayout textLayout = new StaticLayout(
                gText, paint, textWidth, Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

        // get height of multiline text
        int textHeight = textLayout.getHeight();
        // The typeface applies only to layouts built from here on, so every size tried in the loop
        // is measured in italic sans serif.
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));

        // grow the text size until it no longer fits the image height
        for (int i = 5; i <=80; i += 5)
        {
            // The sizes tried are 5, 10, ... 80 dp, cut to whole pixels.
            paint.setTextSize((int) (i * scale));
            textLayout = new StaticLayout(
                    gText, paint, textWidth, Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

            // The first size whose wrapped text is taller than the image is rejected and the
            // previous size is used. Example: if 45 dp is too tall, the text is laid out again at
            // 40 dp.
            if (bitmap.getHeight() < textLayout.getHeight())
            {
                paint.setTextSize((int) ((i-5) * scale));
                textLayout = new StaticLayout(
                        gText, paint, textWidth, Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
                textHeight = textLayout.getHeight();
                break;
            }
            else if (bitmap.getHeight() > textLayout.getHeight()&&i==80)
            {
                // Text that still fits at 80 dp stays at 80 dp, the largest size allowed.
                paint.setTextSize((int) (i * scale));
                textLayout = new StaticLayout(
                        gText, paint, textWidth, Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
                textHeight = textLayout.getHeight();
                break;
            }

        }

        // get position of text's top left corner
        float x = (bitmap.getWidth() - textWidth)/2;
        // Centers the text block with integer division: for a 1080 x 720 px image at density 2,
        // textWidth is 1048, so x is 16, and a 300 px tall block gives y 210.
        float y = (bitmap.getHeight() - textHeight)/2;

        // draw text to the Canvas center
        canvas.save();
        // save and restore keep this translation from applying to anything drawn on the canvas
        // afterwards.
        canvas.translate(x, y);
        textLayout.draw(canvas);
        canvas.restore();

        return bitmap;
    }



    /**
     * Draws the design again from the stored background index and quote, then inserts it into the
     * system gallery with the current date and time as its title; the toast appears only when the
     * insert returns a URI string.
     */
    private void SaveDesign(TypedArray flowersArray, int imgnumber, String imagecontent) {

        Bitmap dyn = MainActivity.drawMultilineTextToBitmap(this, flowersArray.getResourceId(imgnumber, -1), imagecontent);
        ContentResolver cr = getContentResolver();
        if (MediaStore.Images.Media.insertImage(cr, dyn, new Date().toString(), null) != null) {
            Toast.makeText(this, "Image is saved successfully.", Toast.LENGTH_LONG).show();
        }
    }

    private void ShareDesign(TypedArray flowersArray, int imgnumber, String imagecontent) {
        Uri fileUri = null;
        ContentResolver cr;
        Bitmap dyn = MainActivity.drawMultilineTextToBitmap(this, flowersArray.getResourceId(imgnumber, -1), imagecontent);
        cr = getContentResolver();
        String insertionpath = MediaStore.Images.Media.insertImage(cr, dyn, new Date().toString(), null);
        if (insertionpath == null) {
            return;
        }
        fileUri = Uri.parse(insertionpath);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        startActivity(Intent.createChooser(intent, "Share Image using"));
    }

    /**
     * Creates DCIM and then DCIM/Camera under the external storage root if they are absent;
     * File.mkdir makes only the last path segment, so the parent must come first. Any exception is
     * swallowed, so a failure here never stops share or save.
     */
    private void CheckDir() {
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + "DCIM";

            File f = new File(path);
            if (!f.exists()) {
                f.mkdir();
            }

            String cameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + "DCIM" + File.separator + "Camera";

            File cameraDir = new File(cameraPath);
            if (!cameraDir.exists()) {
                cameraDir.mkdir();
            }
        } catch (Exception e) {
        }
    }


    @Override
    protected void onDestroy() {
        // A pending interstitial retry would keep this screen and load ads once it is gone.
        retryHandler.removeCallbacksAndMessages(null);
        // Releases the banner ad view created in onCreate.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open navigation drawer and leaves the screen only when the drawer
        // is already closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every options item, whatever its id, goes to the same commonFunctions call; the item
        // itself is not passed on.
        commonFunctions.OnOptionMenuSelected(this);
        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // The selected item is passed to commonFunctions by its title text, not its id, and the
        // drawer is closed afterwards.
        commonFunctions.NavigationItemSelected(this ,item.getTitle().toString(), this);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


}
