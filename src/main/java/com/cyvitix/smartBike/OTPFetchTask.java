/*
 * Requests a one-time password as soon as it is constructed and reports the result to its context,
 * which must implement OTPGeneratedListener. The constructor stores the inputs, gets the API
 * client and settings, then calls executeApiCall, which checks connectivity before calling getOTP.
 * getOTP builds a JSON body holding the phone or email, fixed app fields and a "+code" taken from
 * the "mode-code" string. It sends the body with the company name and turns each status code and
 * server message into text for the user. On success it saves the country code and passes the
 * transaction id to the listener.
 */
package com.cyvitix.smartBike;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.cyvitix.smartBike.Network.ApiInterface;
import com.cyvitix.smartBike.Network.RetrofitClient;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OTPFetchTask {
    private String transactionId;
    private String userChoice;
    private String userInput;
    private String comapanyname;
    private String ipAddress;
    private Context context;
    private OkHttpClient client = OkHttpSingleton.getInstance().getOkHttpClient();
    JsonParser jsonParser;
    private OTPGeneratedListener otpGeneratedListener;
    ApiInterface apiInterface;
    private ApplicationSettings applicationSettings;
    private Integer returnCode;
    /**
     * Holds the last HTTP status code, or 104 after a transport failure or an exception while
     * handling the response.
     */
    int result;



    /**
     * Creating an instance starts the request, so every construction sends one OTP request.
     */
    public OTPFetchTask(String userChoice, String userInput,String comapanyname, Integer returnCode, Context context) {
        this.userChoice = userChoice;
        this.userInput = userInput;
        this.comapanyname = comapanyname;
        this.context = context;
        this.returnCode = returnCode;
        this.ipAddress = "api.company.example";
        this.jsonParser = new JsonParser();
        // Throws ClassCastException if the context does not implement OTPGeneratedListener.
        this.otpGeneratedListener = (OTPGeneratedListener) context;
        this.apiInterface  = RetrofitClient.getInstance(context).getClient();
        applicationSettings=new ApplicationSettings(context);
        executeApiCall();
    }

    protected void executeApiCall(Void... voids) {

        // With no connection the failure callback runs at once, before the constructor returns.
        if(Utils.isConnectedToNetwork(context)) {
            getOTP(userChoice, userInput,comapanyname);
        }else{
            otpGeneratedListener.onOTPGenerationFailed("Please Provide Internet Connection");
        }
    }


    private void getOTP(String userChoice, String userInput, String companyName){


        JSONObject jsonObject = new JSONObject();
        // userChoice has the form "<login type>-<country code>"
        String[] parts = userChoice.split("-");
        // For "Email ID-44" the split gives ["Email ID", "44"], so parts[1] is "44".
        System.out.println("GetOTPcODE" + parts[1]);
        try {
            // Mode is detected by the mobile label being contained in the string; any other mode
            // sends the value under "email".
            if (userChoice.contains("Mobile No."))
            jsonObject.put("phone", userInput);
            else
                jsonObject.put("email",userInput);

            jsonObject.put("appId","tag-sync");
            jsonObject.put("authType","phone-email");
            // Continuing the example, "44" becomes "+44".
            jsonObject.put("code", "+"+parts[1]);

        } catch (Exception ex) {
            System.out.println("GetOTP " + ex);
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        Call<JsonElement> call = apiInterface.getOtp(body,companyName);
        // Asynchronous; on Android, Retrofit runs these callbacks on the main thread, so the
        // listener can touch views.
        call.enqueue(new Callback<JsonElement>() {

            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    Log.d("responseGetOTP",response.code()+response.message());
                    result = response.code();

                    if (response.code()==200 || response.code()==201){
                        if(response.body()!=null){
                            Log.d("responseOTP2",response.body()+"");
                            JsonElement jsonElement = response.body();
                            // The body must have a "status" field equal to "success", ignoring
                            // case. The transaction id is then read from the first entry of the
                            // "data" array.
                            if (jsonParser.parse(jsonElement.toString()).getAsJsonObject().get("status").getAsString().
                                    equalsIgnoreCase("success")) {

                                JsonElement transaction = jsonElement.getAsJsonObject().getAsJsonArray("data").
                                        get(0).getAsJsonObject().get("txnId");
                                OTPFetchTask.this.transactionId =  transaction.getAsString();
                                // The code digits are stored as an integer, for example "44"
                                // becomes 44.
                                applicationSettings.setAppSetting(ApplicationSettings.LOGIN_COUNTRY_CODE,
                                        Integer.parseInt(parts[1]));
                                otpGeneratedListener.onOTPGenerated(userChoice, userInput,companyName,OTPFetchTask.this.transactionId);

                            }
                        }

                    }else if (response.code()==456){
                        // For 456 the error body's "message" decides the text: "Unable to find
                        // user." maps to a mode-specific invalid-input message, and anything else
                        // asks the user to check the input and country code.
                        String message = jsonParser.parse(response.errorBody().string()).getAsJsonObject().
                                get("message").getAsString();

                        if (message.equalsIgnoreCase("Unable to find user.")){

                            if (userChoice.contains("Mobile No.")){
                                otpGeneratedListener.onOTPGenerationFailed("Invalid Mobile Number");
                            }else {
                                otpGeneratedListener.onOTPGenerationFailed("Invalid Email ID");
                            }

                        }
                        else {
                            otpGeneratedListener.onOTPGenerationFailed("Error in Sending SMS.Please Check your Input and Country Code");

                        }
                    }else if (response.code()==500){
                        // For 500 both branches report an invalid company name, whatever the
                        // message says.
                        String message = jsonParser.parse(response.errorBody().string()).getAsJsonObject().
                                get("message").getAsString();

                        if (message.equalsIgnoreCase("Tenant Not Recognised.")){
                            otpGeneratedListener.onOTPGenerationFailed("Invalid Company Name");

                        }else {
                            otpGeneratedListener.onOTPGenerationFailed("Invalid Company Name");

                        }
                    }else if (response.code() == 459){
                        // For 459 both branches give the same "recently generated" wait message.
                        String message = jsonParser.parse(response.errorBody().string())
                                .getAsJsonObject().get("message").getAsString();
                        System.out.println("JSONElement: " + message);

                        if (message.equalsIgnoreCase("OTP has been recently generated for this user.")){
                            otpGeneratedListener.onOTPGenerationFailed("Please Wait! OTP has been recently generated for this user.");

                        }
                        else {
                            otpGeneratedListener.onOTPGenerationFailed("Please Wait! OTP has been recently generated for this user.");
                        }



                    }else {
                        // Any status not handled above gets the generic retry message.
                        otpGeneratedListener.onOTPGenerationFailed("Please try again later! If issue persist email us at contactus@company.example");
                    }

                } catch (Exception e) {
                    // Missing JSON fields, a null error body or unparseable text all land here and
                    // get the generic failure message.
                    Log.d("login exception",e.toString());
                    e.printStackTrace();
                    otpGeneratedListener.onOTPGenerationFailed("Please try again later! If issue persist email us at contactus@company.example");


                    result = 104;
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Transport failures such as no route or a timeout give the generic message and
                // set result to 104.
                otpGeneratedListener.onOTPGenerationFailed("Please try again later! If issue persist email us at contactus@company.example");

                result = 104;
            }
        });
    }

    /**
     * Exactly one of these is called for each handled outcome, carrying either the transaction id
     * or a message for the user.
     */
    public interface OTPGeneratedListener{
        void onOTPGenerated(String userChoice, String userInput, String companyName,String transactionId);
        void onOTPGenerationFailed(String error);
    }
}
