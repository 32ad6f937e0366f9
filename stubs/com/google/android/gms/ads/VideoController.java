/*
 * Stand-in for Google Mobile Ads (an ad service, not served by any registry): a native ad's video controller; no ad has video content.
 */
package com.google.android.gms.ads;

public class VideoController {
    private VideoLifecycleCallbacks callbacks;

    public boolean hasVideoContent() {
        // Always false here; the SDK reports whether the loaded ad has video.
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
