/*
 * Built once with its Builder, then asked by ExoPlayer for a new data source per load. Every
 * source it makes shares the same call factory, user agent and two listeners. Only the call
 * factory is required, since the Builder constructor takes it; the other values stay null unless
 * set.
 */
package com.melmetor.cbnradio.helpers;

import com.google.android.exoplayer2.upstream.DataSource;

import okhttp3.Call;

/**
 * Makes IcyHttpDataSourceNew instances with the call factory, user agent and ICY listeners set on
 * its Builder.
 */
public class IcyHttpDataSourceFactoryNew implements DataSource.Factory {

    private final Call.Factory callFactory;
    private final String userAgent;
    private final IcyHttpDataSourceNew.IcyMetadataListener icyMetadataListener;
    private final IcyHttpDataSourceNew.IcyHeadersListener icyHeadersListener;

    /**
     * The factory copies the builder's values, so later builder changes do not affect it.
     */
    private IcyHttpDataSourceFactoryNew(Builder builder) {
        callFactory = builder.callFactory;
        userAgent = builder.userAgent;
        icyMetadataListener = builder.icyMetadataListener;
        icyHeadersListener = builder.icyHeadersListener;
    }

    @Override
    public DataSource createDataSource() {
        // A null listener means that kind of ICY data is read but not reported. A null user agent
        // leaves OkHttp's default User-Agent in place.
        return new IcyHttpDataSourceNew(callFactory, userAgent, icyMetadataListener, icyHeadersListener);
    }

    public static class Builder {
        private final Call.Factory callFactory;
        private String userAgent;
        private IcyHttpDataSourceNew.IcyMetadataListener icyMetadataListener;
        private IcyHttpDataSourceNew.IcyHeadersListener icyHeadersListener;

        public Builder(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        /**
         * Setters return the builder, so calls chain before build().
         */
        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setIcyMetadataChangeListener(IcyHttpDataSourceNew.IcyMetadataListener icyMetadataListener) {
            this.icyMetadataListener = icyMetadataListener;
            return this;
        }

        public Builder setIcyHeadersListener(IcyHttpDataSourceNew.IcyHeadersListener icyHeadersListener) {
            this.icyHeadersListener = icyHeadersListener;
            return this;
        }

        public IcyHttpDataSourceFactoryNew build() {
            return new IcyHttpDataSourceFactoryNew(this);
        }
    }
}
