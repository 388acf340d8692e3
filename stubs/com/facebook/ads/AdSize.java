// Stand-in for the Facebook Audience Network SDK, whose service can't be reached here.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
