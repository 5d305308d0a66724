package config;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class admob {
    /**
     * Puts a banner of the given ad unit into the layout and starts loading it.
     */
    public static void admobBannerCall(Activity activity, LinearLayout linearLayout, String unitId) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(unitId);
        linearLayout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
