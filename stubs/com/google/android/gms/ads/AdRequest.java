// Stand-in of Google Mobile Ads (not served here): an ad service, so no ad ever loads. Only the members
// that the app calls.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code that a real service gives when it has no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
