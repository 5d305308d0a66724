/*
 * Application subclass with multidex support that starts the Audience Network ads SDK when the app
 * process is created.
 */
package com.pelvedor.socialmediavideodownloader;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.ads.AudienceNetworkAds;

public class MyApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
        AudienceNetworkAds.isInAdsProcess(this);
        MultiDex.install(this);
    }
}
