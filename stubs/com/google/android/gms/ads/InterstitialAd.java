// Plain stand-in for the Google Mobile Ads SDK (not served by any registry; ads are not rebuilt): never
// loaded, so never shown; every load fails with "no fill".
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        request.load(adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
