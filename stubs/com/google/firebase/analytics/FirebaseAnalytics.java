// Stand-in for Firebase Analytics (an analytics service, not served here): nothing is recorded
// or sent.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {

    public static FirebaseAnalytics getInstance(Context context) {
        // Each call returns a new object, whereas Firebase's getInstance returns one shared
        // instance.
        return new FirebaseAnalytics();
    }
}
