// Stand-in for the AppLovin SDK, whose service can't be reached here.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
