// Stand-in of Google Mobile Ads (not served here): an ad service, so no ad ever loads. The banner is an
// empty view of the ad size's height. Only the members that the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (adSize.getHeight() * getResources().getDisplayMetrics().density)));
    }

    public void setAdUnitId(String adUnitId) {
        // no ad is requested for any unit
    }

    public void loadAd(AdRequest adRequest) {
        // no ad is served
    }
}
