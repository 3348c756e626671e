/*
 * Creates banner views in two sizes and interstitials. Each gets its unit id and listener and
 * starts loading at once, so callers get an object that is already loading and learn the outcome
 * through the listener. attachAdView moves a single banner view between containers.
 */
package com.galvafen.live.weather.forecast.apps.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Builds and loads the ad views and places a shared banner in a container.
 */
public class ViewUtils {

    public static AdView loadAdBanner(Context context, String adUnitId, AdListener listener) {
        return loadAdView(context, AdSize.BANNER, adUnitId, listener);
    }

    public static AdView loadMediumBanner(Context context, String adUnitId, AdListener listener) {
        return loadAdView(context, AdSize.MEDIUM_RECTANGLE, adUnitId, listener);
    }

    public static InterstitialAd loadInterstitial(Context context, String adUnitId, AdListener listener) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        // The listener is set before loadAd so that no load callback is missed.
        interstitialAd.setAdListener(listener);
        interstitialAd.loadAd(createAdRequest(context));
        return interstitialAd;
    }

    public static AdRequest createAdRequest(Context context) {
        // loadAdView builds its own request in the same way, so any change to request options must
        // be made in both places.
        return new AdRequest.Builder().build();
    }

    /**
     * One banner is shared by several screens: it leaves its old container before it joins this
     * one. A null container or banner does nothing.
     */
    public static void attachAdView(ViewGroup container, View adView) {
        if (container == null || adView == null) {
            return;
        }
        // addView throws if the view still has a parent, so the banner is detached first.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.addView(adView);
        // The container becomes visible only once it holds the banner.
        container.setVisibility(View.VISIBLE);
    }

    private static AdView loadAdView(Context context, AdSize adSize, String adUnitId, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(listener);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }
}
