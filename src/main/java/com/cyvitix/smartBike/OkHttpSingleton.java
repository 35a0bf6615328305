package com.cyvitix.smartBike;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient the app shares, so every caller uses the same connection pool and
 * dispatcher.
 */
public class OkHttpSingleton {

    private static OkHttpSingleton singletonInstance;
    private final OkHttpClient client;

    private OkHttpSingleton() {
        client = new OkHttpClient.Builder().build();
    }

    public static synchronized OkHttpSingleton getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new OkHttpSingleton();
        }
        return singletonInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }
}
