// Stand-in for the Audience Network SDK: no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class NativeAd implements Ad {

    private final String placementId;
    private NativeAdListener adListener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Always fails with "No fill"; the real SDK requests an ad.
     */
    public void loadAd() {
        Log.i("AdsStandIn", "native " + placementId + " requested");
        if (adListener != null) {
            adListener.onError(this, new AdError("No fill"));
        }
    }
}
