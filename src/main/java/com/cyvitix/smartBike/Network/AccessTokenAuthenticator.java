package com.cyvitix.smartBike.Network;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyvitix.smartBike.ApplicationSettings;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Call;

/**
 * OkHttp calls authenticate after an unauthorized response; returning null gives up and passes it
 * on, returning a request retries with the new token.
 */
public class AccessTokenAuthenticator implements Authenticator {

    /**
     * Static, so each new instance replaces the context that every instance uses for the client
     * and broadcasts.
     */
    private static Context context;
    ApiInterface apiInterface;
    ApplicationSettings applicationSettings;

    JsonParser jsonParser;

    public AccessTokenAuthenticator(Context context) {
        Log.d("AccessTokenAuth", "Initialized");
        AccessTokenAuthenticator.context = context;
        applicationSettings = new ApplicationSettings(context);
        jsonParser = new JsonParser();
    }


    @Override
    public Request authenticate(Route route, Response response) {

        Log.d("authenticate", "Authenticator_1_close");

        // Read before the lock and compared with the refreshed token below.
        String accessTokenBeforeSyncronized = applicationSettings.getAppSettingString(ApplicationSettings.ACCESS_TOKEN);

        // Only requests that carried a Bearer header are retried, and only when a token is stored.
        if (!isRequestWithAccessToken(response) || accessTokenBeforeSyncronized == null) {
            return null;
        }
        String newAccessToken;

        apiInterface = RetrofitClient.getInstance(context).getClient();

        if (apiInterface == null) {
            return null;
        } else {
            // Refreshes on this instance run one after another, never at once.
            synchronized (this) {

                // Read inside the lock so a refresh token saved by an earlier refresh is the one
                // sent.
                String refreshToken = applicationSettings.getAppSettingString(ApplicationSettings.REFRESH_TOKEN);

                Log.d("insideSyncronized_2", "Authenticator_2 " + System.currentTimeMillis());

                newAccessToken = fetchAccessToken(refreshToken);

                Log.d("insideSyncronized_3", "Authenticator_3 " + System.currentTimeMillis());

                // Give up when the refresh returned the same token
                if (accessTokenBeforeSyncronized.equals(newAccessToken)) {

                    return null;
                }

                // Give up when the refresh failed
                if (newAccessToken == null) {

                    return null;

                }
            }
        }

        Log.d("insideSyncronized_4", "Authenticator_4");
        // Reached only with a non-null token that differs from the one read before the lock.
        return newRequestWithAccessToken(response.request(), newAccessToken);
    }

    /**
     * @param response the response.
     * @return true if the request is being performed with the Access Token header.
     */
    private boolean isRequestWithAccessToken(Response response) {

        String header = response.request().header("Authorization");
        return header != null && header.startsWith("Bearer");
    }

    /**
     * Adds the access token to a request.
     *
     * @param request     the request.
     * @param accessToken the new Access Token.
     * @return the new Request with the A-TOK on the Authorization header as a Bearer.
     */
    private Request newRequestWithAccessToken(Request request, String accessToken) {
        Log.d("requestAgain", "newRequestWithAccessToken");
        // header() replaces the existing Authorization value rather than adding a second one.
        return request.newBuilder()
                .header("Authorization", "Bearer " + accessToken)
                .build();
    }


    /**
     * Refresh the access token, this function is called when an unauthorized response comes and
     * tries to refresh the access token using the refresh token.
     *
     * @param refreshToken to get a new access token
     * @return the new access token. null if refreshing failed.
     */
    private String fetchAccessToken(String refreshToken) {

        Call<JsonElement> call = apiInterface.refreshAuthToken(refreshToken);

        try {
            retrofit2.Response<JsonElement> response = call.execute();
            // Both the HTTP code and the body's status field must be 200 for success; any other
            // combination returns null.
            if (response.code() == 200 && response.body() != null) {
                Log.d("refreshingAccessToken", "Token response received");
                JsonElement TokenResponse = response.body();
                JsonObject jsonObjectTokenResponse = jsonParser.parse(TokenResponse.toString()).getAsJsonObject();
                int statusCode = jsonObjectTokenResponse.get("status").getAsInt();
                if (statusCode == 200) {
                    JsonObject data = jsonObjectTokenResponse.get("data").getAsJsonObject();
                    JsonElement accessTokenResponse = data.get("accessToken");
                    JsonElement refreshTokenResponse = data.get("refreshToken");
                    String accessToken = accessTokenResponse.getAsString();
                    String refreshToken_response = refreshTokenResponse.getAsString();
                    // Both tokens are saved before returning, so later requests and refreshes use
                    // the new pair.
                    applicationSettings.setAppSetting(ApplicationSettings.ACCESS_TOKEN, accessToken);
                    applicationSettings.setAppSetting(ApplicationSettings.REFRESH_TOKEN, refreshToken_response);
                    return accessToken;
                } else if (statusCode == 401) {
                    // A 401 status in the body sets the flag and broadcasts refresh_Token_Expired
                    // to local receivers.
                    ApplicationSettings.REFRESH_TOKEN_FLAG = true;
                    Intent intentRefresh = new Intent("refresh_Token_Expired");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentRefresh);
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }
}
