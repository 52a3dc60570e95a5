// Stand-in for the ads SDK's interstitial listener (an ad service is not rebuilt here): the
// callbacks the app implements; the stand-in ad never calls them.
package com.facebook.ads;

public interface InterstitialAdListener {
    void a(Ad ad);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);

    void onError(Ad ad, AdError adError);
}
