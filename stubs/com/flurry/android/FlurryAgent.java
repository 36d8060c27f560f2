// Stand-in for the Flurry analytics SDK (com.flurry.android, not served on Maven Central):
// the one call the tree makes; it records nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }
}
