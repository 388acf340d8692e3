package com.galnolix.offlinebestquotes;

import android.app.Activity;
import android.os.Bundle;

/** The launcher: opens the quote screen on the first drawer category. */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonFunctions.NavigationItemSelected(this, "Motivational", this);
    }
}
