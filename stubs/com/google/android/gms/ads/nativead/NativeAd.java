/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad network is
 * reached, and a request "loads" an empty ad. Only the members that the app calls.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/** An ad with no content: every asset is null. */
public class NativeAd {
    /**
     * Every asset is null here, unlike real ads, which carry content.
     */
    public String getHeadline() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public void destroy() {
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
