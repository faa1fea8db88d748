/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad network is
 * reached, and a request "loads" an empty ad. Only the members that the app calls.
 */
package com.google.android.gms.ads;

/** No video plays, so the callbacks are never called. */
public class VideoController {
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        /**
         * Never called, since no video plays.
         */
        public void onVideoEnd() {
        }
    }
}
