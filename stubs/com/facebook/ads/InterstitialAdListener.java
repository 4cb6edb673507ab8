// Stand-in for the Facebook Audience Network SDK: callbacks of a full-screen ad.
package com.facebook.ads;

public interface InterstitialAdListener {
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    // The obfuscated names stand for the display, dismiss, click and impression events.
    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);
}
