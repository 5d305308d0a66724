// Stand-in of Google Mobile Ads (not served here): an ad service, so no native ad is ever handed to the
// listener. Only the members that the app calls.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
