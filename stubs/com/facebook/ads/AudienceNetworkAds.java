// Stand-in for the Facebook Audience Network SDK, whose service can't be reached here.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
