// Plain stand-in for the Google Mobile Ads SDK (not served by any registry; ads are not rebuilt): a request
// that loads nothing and tells its listener there is no ad.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

    private static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    // No network, no ad: the listener hears "no fill" on the main looper, after the caller has its ad object.
    void load(final AdListener listener) {
        if (listener != null)
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(ERROR_CODE_NO_FILL));
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
