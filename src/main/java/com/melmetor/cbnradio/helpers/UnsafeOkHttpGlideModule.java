package com.melmetor.cbnradio.helpers;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * Makes Glide load URLs through an OkHttp client, which checks HTTPS certs against
 * the system trusted CA list.
 */

@GlideModule
public final class UnsafeOkHttpGlideModule extends AppGlideModule {

    /**
     * Glide calls this once when it builds its singleton, so the client made here serves every
     * image URL load in the app.
     */
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

        OkHttpClient okHttpClient = new OkHttpClient();

        // Replacing the default GlideUrl to InputStream loader makes OkHttp the only network stack
        // Glide uses for these requests.
        registry.replace(GlideUrl.class,
                InputStream.class,
                new OkHttpUrlLoader.Factory(okHttpClient));
    }
}
