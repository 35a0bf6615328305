/*
 * OkHttp interceptor that rebuilds each outgoing request with a bearer Authorization header and a
 * JSON Content-Type, then passes it down the chain.
 */
package com.cyvitix.smartBike.Network;

import android.content.Context;

import com.cyvitix.smartBike.ApplicationSettings;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    Context context;
    ApplicationSettings applicationSettings;

    public HeaderInterceptor(Context context) {
        this.context = context;
        applicationSettings = new ApplicationSettings(context);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        // The token is read again on every request, so a token saved after a refresh is picked up
        // by the next call.
        String accessToken = new ApplicationSettings(context).getAppSettingString(ApplicationSettings.ACCESS_TOKEN);
        Request.Builder builder = chain.request().newBuilder();
        // addHeader appends rather than replaces, so a request that already has an Authorization
        // header ends up with both values.
        builder.addHeader("Authorization", "Bearer " + accessToken);
        builder.addHeader("Content-Type", "application/json");
        return chain.proceed(builder.build());
    }
}
