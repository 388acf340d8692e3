// Stand-in for the AppLovin MAX SDK, whose service can't be reached here.
package com.applovin.mediation;

public interface MaxAd {
}
