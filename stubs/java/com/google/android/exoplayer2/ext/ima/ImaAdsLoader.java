/*
 * Stand-in for ExoPlayer's IMA extension (com.google.android.exoplayer:extension-ima), which no
 * registry here serves. It loads no ads: it only keeps the settings given to its Builder so the
 * app's calls compile and run.
 */
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;

import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

public final class ImaAdsLoader {

    private final ImaSdkSettings imaSdkSettings;
    private final int vastLoadTimeoutMs;
    private final int mediaLoadTimeoutMs;
    private boolean released;

    private ImaAdsLoader(Builder builder) {
        imaSdkSettings = builder.imaSdkSettings;
        vastLoadTimeoutMs = builder.vastLoadTimeoutMs;
        mediaLoadTimeoutMs = builder.mediaLoadTimeoutMs;
    }

    /** No ad is ever playing, so there is nothing to skip. */
    public void skipAd() {
    }

    public void release() {
        released = true;
    }

    public static final class Builder {
        private final Context context;
        private ImaSdkSettings imaSdkSettings;
        private int vastLoadTimeoutMs;
        private int mediaLoadTimeoutMs;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setImaSdkSettings(ImaSdkSettings imaSdkSettings) {
            this.imaSdkSettings = imaSdkSettings;
            return this;
        }

        public Builder setVastLoadTimeoutMs(int vastLoadTimeoutMs) {
            this.vastLoadTimeoutMs = vastLoadTimeoutMs;
            return this;
        }

        public Builder setMediaLoadTimeoutMs(int mediaLoadTimeoutMs) {
            this.mediaLoadTimeoutMs = mediaLoadTimeoutMs;
            return this;
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(this);
        }
    }
}
