// Stand-in for the StartApp SDK, whose service can't be reached here.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public static void disableAutoInterstitial() {
    }
}
