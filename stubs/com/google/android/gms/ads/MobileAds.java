// Plain stand-in for the Google Mobile Ads SDK (not served by any registry; ads are not rebuilt): nothing to
// start, as no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
