/*
 * Sends a PIN and the device id to one of three login endpoints and reports the outcome through
 * the PinCreationListener that the context must be. The constructor stores its arguments and calls
 * executeApiCall at once. executeApiCall fails straight away when there is no network and
 * otherwise calls sendPin. sendPin picks the endpoint by checking isRefresh first and
 * isTryingToCreatePin second, then enqueues the Retrofit call. A 200 or 201 response whose status
 * is "success" gives the fields of the first element of its data array. Any other outcome gives an
 * error message, which is the server's own "message" when it sends one.
 */
package com.cyvitix.smartBike;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyvitix.smartBike.Network.ApiInterface;
import com.cyvitix.smartBike.Network.RetrofitClient;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs in with a PIN. The constructor sends the request itself and the result goes back to the
 * context, which must implement PinCreationListener.
 * A new PIN is sent to login, a renewed PIN after an expired login to refresh, and a PIN login
 * from the PIN screen to verify.
 */
public class PinCreationTask {
    private Context context;
    private String companyName, pin, androidId;
    /**
     * When both flags are true, isRefresh wins and the request goes to updateToken.
     */
    private boolean isTryingToCreatePin, isRefresh;
    private PinCreationListener pinCreationListener;
    private ApplicationSettings applicationSettings;
    /**
     * Re-parses the text of response bodies into Gson objects in the callback below.
     */
    JsonParser jsonParser;
    ApiInterface apiInterface;

    /**
     * Building the object sends the request, so callers do not need to keep the instance. The only
     * results are the later listener calls.
     */
    public PinCreationTask(String companyName, String pin, String androidId, boolean isTryingToCreatePin, Context context, boolean isRefresh) {
        this.companyName = companyName;
        this.pin = pin;
        this.androidId = androidId;
        this.isTryingToCreatePin = isTryingToCreatePin;
        this.isRefresh = isRefresh;
        this.context = context;
        this.jsonParser = new JsonParser();
        // Throws ClassCastException if the context does not implement PinCreationListener.
        this.pinCreationListener = (PinCreationListener) context;
        this.applicationSettings = new ApplicationSettings(context);
        this.apiInterface = RetrofitClient.getInstance(context).getClient();
        // The request starts as soon as the object is built.
        executeApiCall();
    }

    public interface PinCreationListener {
        void onPinCreated(String companyName, String iotConnectionString, String pin, String accessToken, String refreshToken, String userName, String mobileNumber);

        void onPinCreationFailed(String errormsg);
    }

    /**
     * Without a network the failure callback runs synchronously, while the constructor is still
     * running, before the caller has the new object.
     */
    protected void executeApiCall() {
        if (!Utils.isConnectedToNetwork(context)) {
            pinCreationListener.onPinCreationFailed("Connectivity issue.Please Retry");
        } else {
            sendPin();
        }
    }

    private void sendPin() {
        // The body is {"pin": ..., "deviceId": ...}. A failed put is only printed, and the request
        // still goes out with whatever fields were set.
        JSONObject object = new JSONObject();
        try {
            object.put("pin", pin);
            object.put("deviceId", androidId);
        } catch (Exception e) {
            System.out.println("SendPin " + e);
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), object.toString());
        // The stored login user id is passed with companyName to whichever endpoint is chosen.
        String userId = applicationSettings.getAppSettingString(ApplicationSettings.LOGIN_USER_ID);

        Call<JsonElement> call;
        // Only one of the three calls is built. The order of the checks decides which one when
        // more than one flag is set.
        if (isRefresh) {
            call = apiInterface.updateToken(requestBody, companyName, userId);
        } else if (isTryingToCreatePin) {
            call = apiInterface.createPin(requestBody, companyName, userId);
        } else {
            call = apiInterface.updatePin(requestBody, companyName, userId);
        }

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    Log.d("responsePin", response.code() + response.message());
                    // Only 200 and 201 with a non-null body take the success path. Any other code,
                    // such as 401 or 500, goes to the error-body branch below.
                    if ((response.code() == 200 || response.code() == 201) && response.body() != null) {
                        // A body that is not a JSON object makes getAsJsonObject throw, which ends
                        // in the catch and its generic message.
                        JsonObject pinResponse = jsonParser.parse(response.body().toString()).getAsJsonObject();
                        // A response without "status" makes get return null, and the resulting
                        // exception is caught below.
                        if (pinResponse.get("status").getAsString().equalsIgnoreCase("success")) {
                            // Only the first element of "data" is used. An empty array throws and
                            // ends in the catch.
                            JsonObject data = pinResponse.getAsJsonArray("data").get(0).getAsJsonObject();
                            pinCreationListener.onPinCreated(companyName, getString(data, "iotConnectionString"), pin,
                                    getString(data, "accessToken"), getString(data, "refreshToken"),
                                    getString(data, "userName"), getString(data, "mobileNumber"));
                        } else {
                            String message = getString(pinResponse, "message");
                            pinCreationListener.onPinCreationFailed(message != null ? message : "Failed to create pin. Please try again later");
                        }
                    } else {
                        // The server's message is passed on as is, e.g. a login refused because
                        // the user is logged in on another device.
                        String message = null;
                        // The error body is read as text and parsed. Text that is not a JSON
                        // object throws into the catch, so the caller gets the generic message
                        // instead of this one.
                        if (response.errorBody() != null) {
                            message = getString(jsonParser.parse(response.errorBody().string()).getAsJsonObject(), "message");
                        }
                        pinCreationListener.onPinCreationFailed(message != null ? message : "Failed to create pin. Please try again later");
                    }
                } catch (Exception e) {
                    // This catch covers parse failures and also exceptions thrown by the
                    // listener's own callbacks, because those calls are inside the try.
                    Log.d("pin exception", e.toString());
                    e.printStackTrace();
                    pinCreationListener.onPinCreationFailed("Please try again later! If issue persist email us at support@vendor.example");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Reached when no HTTP response arrives at all, for example on a timeout or a
                // dropped connection.
                pinCreationListener.onPinCreationFailed("Please try again later! If issue persist email us at support@vendor.example");
            }
        });
    }

    /**
     * A missing or JSON null field gives null.
     */
    private static String getString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // Example: {"message": null} and {} both give null, so callers fall back to their default
        // text.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
