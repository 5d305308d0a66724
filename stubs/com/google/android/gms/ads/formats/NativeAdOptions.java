// Stand-in of Google Mobile Ads (not served here): an ad service, so no ad ever loads. Only the members
// that the app calls.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
