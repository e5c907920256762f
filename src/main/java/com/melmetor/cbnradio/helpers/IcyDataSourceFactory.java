/*
 * Creates one IcyHttpDataSourceNew per call, each with its own OkHttpClient and no headers
 * listener. Each source gets a metadata listener that flattens every block into
 * playerMetadata(key, value) calls on the PlayerCallback. The optional TransferListener is
 * attached to every source.
 */
package com.melmetor.cbnradio.helpers;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * The older ICY data source factory of StationLinearPlayer: its sources report each metadata
 * entry to a PlayerCallback as playerMetadata(key, value).
 */
public class IcyDataSourceFactory implements DataSource.Factory {

    private final String userAgent;
    private final TransferListener listener;
    private final boolean allowCrossProtocolRedirects;
    private final PlayerCallback playerCallback;

    public IcyDataSourceFactory(Context context, String userAgent, TransferListener listener,
                                boolean allowCrossProtocolRedirects, PlayerCallback playerCallback) {
        this.userAgent = userAgent;
        this.listener = listener;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
        this.playerCallback = playerCallback;
    }

    @Override
    public DataSource createDataSource() {
        // followSslRedirects governs redirects between HTTPS and HTTP, so with false the client
        // returns such a redirect as-is, and the source's open() throws on the non-2xx code.
        OkHttpClient client = new OkHttpClient.Builder().followSslRedirects(allowCrossProtocolRedirects).build();
        IcyHttpDataSourceNew dataSource = new IcyHttpDataSourceNew(client, userAgent,
                new IcyHttpDataSourceNew.IcyMetadataListener() {
                    @Override
                    public void onIcyMetaData(IcyHttpDataSourceNew.IcyMetadata icyMetadata) {
                        // The source posts this callback on the main thread, so playerMetadata
                        // runs there, once per key in the block; for example, it runs once for
                        // StreamTitle.
                        for (Map.Entry<String, String> entry : icyMetadata.getMetadata().entrySet()) {
                            playerCallback.playerMetadata(entry.getKey(), entry.getValue());
                        }
                    }
                }, null);
        if (listener != null) {
            dataSource.addTransferListener(listener);
        }
        return dataSource;
    }
}
