// Stand-in for the Facebook Audience Network SDK, whose service can't be reached here.
package com.facebook.ads;

public class InterstitialAd {
}
