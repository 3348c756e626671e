// Plain stand-in for the Google Mobile Ads SDK (not served by any registry; ads are not rebuilt).
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
