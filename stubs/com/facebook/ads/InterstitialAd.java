// Stand-in for the Facebook Audience Network SDK: a full-screen ad that never fills,
// since no ad service is rebuilt here.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private static final int NO_FILL_CODE = 1001;

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        // Nothing is requested from a server, so neither argument is needed.
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Answer later on the main thread, as a network reply would, never inside loadAd itself.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, new AdError(NO_FILL_CODE, "No fill"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        // No ad is ever served.
        return false;
    }

    public void show() {
        // Nothing to show.
    }
}
