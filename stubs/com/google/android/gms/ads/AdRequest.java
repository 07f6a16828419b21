// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): no ad network is
// called, a request is never filled and the views stay empty.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
