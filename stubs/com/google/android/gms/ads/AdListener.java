// Stand-in of Google Mobile Ads (not served here): an ad service, so no ad ever loads. Only the members
// that the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
