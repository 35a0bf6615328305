/*
 * Sends a one-time code and its transaction id to the server and reports the outcome to the
 * hosting context through AuthenticationListener. The constructor does all the work: it stores the
 * inputs, casts the context to the listener, builds the Retrofit interface, then calls
 * executeApiCall. executeApiCall either fails at once when there is no network or runs
 * validateOTP. validateOTP posts a JSON body asynchronously, and its callback turns the HTTP
 * status, a response header or an error-body message into a listener call.
 */
package com.cyvitix.smartBike;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.cyvitix.smartBike.Network.ApiInterface;
import com.cyvitix.smartBike.Network.RetrofitClient;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OTPValidationTask {
    private OkHttpClient client;
    private Context context;
    private String ipAddress, companyName, otp, transactionId, userInfo;
    private AuthenticationListener authenticationListener;
    ApiInterface apiInterface;

    public OTPValidationTask(String otp, String transactionId, String companyName, Context context) {
        client = OkHttpSingleton.getInstance().getOkHttpClient();
        this.context = context;
        this.otp = otp;
        this.companyName = companyName;
        this.ipAddress = "api.example";
        // The context must implement AuthenticationListener, or this cast throws
        // ClassCastException before any request is made.
        this.authenticationListener = (AuthenticationListener) context;
        this.transactionId = transactionId;
        apiInterface = RetrofitClient.getInstance(context).getClient();
        // Runs last so that the listener and apiInterface are already assigned when the check or
        // the callbacks use them.
        executeApiCall();
    }

    protected void executeApiCall() {
        if (!Utils.isConnectedToNetwork(context)) {
            // No request is sent in this case; the listener hears of the failure synchronously,
            // inside the constructor.
            authenticationListener.onValidationFailed("Connectivity issue.Please Retry");
        } else {
            validateOTP();
        }
    }

    public interface AuthenticationListener {
        void onAuthenticated(String companyName, String userInfo);

        void onValidationFailed(String message);
    }

    private void validateOTP() {
        JSONObject object = new JSONObject();
        try {
            // The body carries the code under "token" and the transaction id under "txnId". If put
            // fails, the exception is only printed and whatever was added is still sent.
            object.put("token", otp);
            object.put("txnId", transactionId);
        } catch (Exception e) {
            System.out.println("ValidateOTP " + e);
        }
        // With a code of 123456 and a transaction id of abc, the body is
        // {"token":"123456","txnId":"abc"}.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), object.toString());

        apiInterface.validateOTP(requestBody, companyName)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        try {
                            Log.d("responseGetOTP", response.code() + response.message());

                            // Both 200 and 201 count as success. The user id comes from the
                            // "userId" response header, which is null when that header is absent.
                            if (response.code() == 200 || response.code() == 201) {
                                okhttp3.Headers headers = response.headers();
                                userInfo = headers.get("userId");
                                authenticationListener.onAuthenticated(companyName, userInfo);

                            } else if (response.code() == 457) {
                                // Reads the "message" string from a JSON error body. A body that
                                // is not JSON or has no message throws, and the catch below
                                // reports the generic retry message.
                                String errorMessage = new JsonParser().parse(response.errorBody().string()).getAsJsonObject().get("message").getAsString();
                                // Matching ignores case but otherwise needs the exact server text;
                                // any other wording falls through to the generic message.
                                if (errorMessage.equalsIgnoreCase("Token could not be validated")) {
                                    authenticationListener.onValidationFailed("OTP Mismatch");
                                } else if (errorMessage.equalsIgnoreCase("Txn Id sent is invalid or expired.")) {
                                    authenticationListener.onValidationFailed("OTP has expired. Please click on RESEND OTP");
                                } else {
                                    // any other unknown error message
                                    authenticationListener.onValidationFailed("Failed to validate OTP");
                                }
                            } else if (response.code() == 456) {
                                authenticationListener.onValidationFailed("OTP validation Failed. Email us at support@vendor.example");
                            } else if (response.code() == 459) {
                                authenticationListener.onValidationFailed("OTP has been generated recently");
                            } else {
                                // Every status not matched above, including other 2xx codes, gets
                                // this message.
                                authenticationListener.onValidationFailed("Connection timed out while validating otp. If this persists, email us at support@vendor.example");
                            }

                        } catch (Exception e) {
                            Log.d("login exception", e.toString());
                            e.printStackTrace();
                            // Any exception raised in the branches above lands here, including one
                            // thrown by a listener method. In that case the listener can receive a
                            // failure after onAuthenticated was already called.
                            authenticationListener.onValidationFailed("Please try again later! If issue persist email us at support@vendor.example");
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        // Called when no HTTP response arrived at all, for example on a transport
                        // error.
                        authenticationListener.onValidationFailed("Please try again later! If issue persist email us at support@vendor.example");

                    }
                });
    }
}
