package com.cyvitix.smartBike.Network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cyvitix.smartBike.OkHttpSingleton;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ApiInterface used for every backend call. Its client adds the Bearer header
 * (HeaderInterceptor) and refreshes the access token on a 401 (AccessTokenAuthenticator).
 */
public class RetrofitClient {

    /**
     * Default SharedPreferences key of the backend base URL; when it is not set,
     * ApiInterface.BASE_URL is used.
     */
    public static final String BASE_URL_PREF = "baseUrl";

    private static RetrofitClient instance;

    private final Context context;
    private final String baseUrl;
    private final ApiInterface apiInterface;

    private RetrofitClient(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
        OkHttpClient client = OkHttpSingleton.getInstance().getOkHttpClient().newBuilder()
                .addInterceptor(new HeaderInterceptor(context))
                .authenticator(new AccessTokenAuthenticator(context))
                .build();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                // Callbacks of enqueued calls run on the main thread, as Retrofit does by default
                // on Android.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiInterface = retrofit.create(ApiInterface.class);
    }

    /**
     * The instance is kept and rebuilt only when the application context or the base URL setting
     * has changed.
     */
    public static synchronized RetrofitClient getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(appContext).getString(BASE_URL_PREF, ApiInterface.BASE_URL);
        if (instance == null || instance.context != appContext || !instance.baseUrl.equals(baseUrl)) {
            instance = new RetrofitClient(appContext, baseUrl);
        }
        return instance;
    }

    public ApiInterface getClient() {
        return apiInterface;
    }
}
