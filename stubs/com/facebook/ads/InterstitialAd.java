// Stand-in for the ads SDK's interstitial (an ad service is not rebuilt here): it never has an
// ad, so b() (is loaded) answers false and c() (show) shows nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    /** Load: there is no ad to load. */
    public void a() {
    }

    /** Is loaded. */
    public boolean b() {
        return false;
    }

    /** Show: there is no ad to show. */
    public void c() {
    }
}
