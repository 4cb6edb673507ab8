// Stand-in for the Facebook Audience Network SDK: callbacks of a full-screen ad.
package com.facebook.ads;

public interface InterstitialAdListener {
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    // Further ad events, under the names the caller uses; this stand-in never fires them.
    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);
}
