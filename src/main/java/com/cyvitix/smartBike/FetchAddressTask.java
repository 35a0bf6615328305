/*
 * Background task that asks a remote OTP endpoint for the customer's server address and
 * configuration, saves them in app settings, and reports back to the hosting component.
 * doInBackground checks connectivity first; getCustAddress then builds the request from the stored
 * country code plus the constructor's mobile number, user name, e-mail and name, and returns a
 * status code. onPostExecute calls the listener with the mobile number only when that status is 0;
 * any other status shows a failure toast.
 */
package com.cyvitix.smartBike;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchAddressTask extends AsyncTask<Void, Void, Integer> {

    private FetchAddressListener fetchAddressListener;
    private OkHttpClient client = OkHttpSingleton.getInstance().getOkHttpClient();
    private String customerName;
    private Context context;
    private Integer returnCode;
    private String mobileNumber;
    private String emailId;
    private String userName;

    public interface FetchAddressListener {
        void onAddressFetched(String mobileNumber);
    }

    FetchAddressTask( String customerName, String mobileNumber,String userName, String emailId , Integer  returnCode,Context context ){
        this.customerName = customerName;
        this.mobileNumber = mobileNumber;
        this.userName = userName;
        this.emailId = emailId;
        this.context = context;
        this.returnCode = returnCode;
        // The context must implement FetchAddressListener; otherwise this cast throws
        // ClassCastException when the task is constructed.
        fetchAddressListener = (FetchAddressListener) context;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        Integer result = 0;

        // Check internet connection first
        if (!Utils.checkInternetConnection(context)) {
            // Returns 102 without any network call when the connection check fails; onPostExecute
            // treats it like any other non-zero status.
            result=102;
            return result;
        }
        int status = getCustAddress(customerName);
        return status;
    }




    /**
     * Returns 0 when the server answers 200 and the body parses with its required fields, 1 for
     * any other HTTP code, and 2 for any exception thrown outside the config block, such as a
     * network failure, a missing field or an unparsable time.
     */
    private int getCustAddress(String customerName)
    {
        Integer status = 0;

        ApplicationSettings settings = new ApplicationSettings(context);
        //Config url
        HttpUrl url1 = new HttpUrl.Builder()
                .scheme("https")
                .host("apis.vendor.example")
                .addPathSegments("external/v2/otp/get-otp")
                .addPathSegment(String.valueOf(settings.getAppSettingInt(ApplicationSettings.LOGIN_COUNTRY_CODE)))
                .addPathSegment(mobileNumber)
                .addPathSegment(userName)
                .addPathSegment(emailId)
                .addQueryParameter("name", customerName)
                .build();
        Log.d("Config url",""+url1);

        Request requestCon = new Request.Builder()
                .url(url1)
                .build();

        // try-with-resources closes the response, releasing its connection, on every path,
        // including exceptions.
        try (Response response = client.newCall(requestCon).execute()) {
             if (response.code() == 200) {

                //Config
                JSONObject responseJSON = new JSONObject(response.body().string());
                // get throws JSONException when either key is missing, and the outer catch turns
                // that into status 2.
                String serverAddressString = responseJSON.get("customerVirtualAddress").toString();
                String serverTime = responseJSON.get("serverTimeUtc").toString();
                // Clock offset against the server time; the result is not used
                Math.abs(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(serverTime).getTime()
                        - System.currentTimeMillis() + Constants.UTC_ADJUSTMENT_MILLISECONDS);

                 //Config
                 try {
                     // Config is optional and each key is copied only when present, so absent keys
                     // keep their earlier saved values; customerConfig is read as a string and
                     // parsed again as JSON.
                     if(responseJSON.has("customerConfig")){
                         JSONObject configJson = new JSONObject(responseJSON.getString("customerConfig"));
                         Log.d("config",""+configJson);
                         if(configJson.has(ApplicationSettings.TENANT_ID)){
                             settings.setAppSetting(ApplicationSettings.TENANT_ID,configJson.getInt(ApplicationSettings.TENANT_ID));
                         }
                         if(configJson.has(ApplicationSettings.BOOL_UI)){
                             settings.setAppSetting(ApplicationSettings.BOOL_UI,configJson.getBoolean(ApplicationSettings.BOOL_UI));
                         }
                         if(configJson.has(ApplicationSettings.BOOL_BARCODE)){
                             settings.setAppSetting(ApplicationSettings.BOOL_BARCODE,configJson.getBoolean(ApplicationSettings.BOOL_BARCODE));
                         }
                         if(configJson.has(ApplicationSettings.BOOL_END_TRIP)){
                             settings.setAppSetting(ApplicationSettings.BOOL_END_TRIP,configJson.getBoolean(ApplicationSettings.BOOL_END_TRIP));
                         }
                         if(configJson.has(ApplicationSettings.BOOL_LOCATION)){
                             settings.setAppSetting(ApplicationSettings.BOOL_LOCATION,configJson.getBoolean(ApplicationSettings.BOOL_LOCATION));
                         }
                         if(configJson.has(ApplicationSettings.BOOL_LOGOUT)){
                             settings.setAppSetting(ApplicationSettings.BOOL_LOGOUT,configJson.getBoolean(ApplicationSettings.BOOL_LOGOUT));
                         }
                         if(configJson.has(ApplicationSettings.LONG_LOGOUT)){
                             settings.setAppSetting(ApplicationSettings.LONG_LOGOUT,Long.valueOf(configJson.getLong(ApplicationSettings.LONG_LOGOUT)));
                         }
                         if(configJson.has(ApplicationSettings.BOOL_BARCODE_MATCH_ENABLED)){
                             settings.setAppSetting(ApplicationSettings.BOOL_BARCODE_MATCH_ENABLED,configJson.getBoolean(ApplicationSettings.BOOL_BARCODE_MATCH_ENABLED));
                         }
                         if(configJson.has(ApplicationSettings.BOOL_SHIPMENT_VIEW)){
                             settings.setAppSetting(ApplicationSettings.BOOL_SHIPMENT_VIEW,configJson.getBoolean(ApplicationSettings.BOOL_SHIPMENT_VIEW));
                         }
                         if(configJson.has(ApplicationSettings.BOOL_GRAPH_VIEW)){
                             settings.setAppSetting(ApplicationSettings.BOOL_GRAPH_VIEW,configJson.getBoolean(ApplicationSettings.BOOL_GRAPH_VIEW));
                         }
                         if(configJson.has(ApplicationSettings.BOOL_ENDTRIP_VIEW)){
                             settings.setAppSetting(ApplicationSettings.BOOL_ENDTRIP_VIEW,configJson.getBoolean(ApplicationSettings.BOOL_ENDTRIP_VIEW));
                         }
                         if(configJson.has(ApplicationSettings.BOOL_ENDTAG_VIEW)){
                             settings.setAppSetting(ApplicationSettings.BOOL_ENDTAG_VIEW,configJson.getBoolean(ApplicationSettings.BOOL_ENDTAG_VIEW));
                         }
                         if(configJson.has(ApplicationSettings.BOOL_ENDTAG_BARCODESCAN)){
                             settings.setAppSetting(ApplicationSettings.BOOL_ENDTAG_BARCODESCAN,configJson.getBoolean(ApplicationSettings.BOOL_ENDTAG_BARCODESCAN));
                         }
                     }else{
                         Log.d("configE",""+responseJSON);
                     }

                 }catch (JSONException e){
                     // A malformed config is only logged and leaves the status alone, so the
                     // server address is still saved and 0 returned.
                     Log.d("configP",""+e);
                 }


                // Keeps the text before the first colon, so "host:443" becomes "host"; a value
                // with no colon is kept whole.
                String serverAddress = serverAddressString.split(":")[0];
                // Save server address to preferences
                ApplicationSettings.setServerAddressPref(context, serverAddress);

                status = 0;
            } else {
                status = 1;
            }
        } catch (Exception e) {
            Log.d("login exception", e.toString());
            status = 2;
        }

        return status;
    }

    @Override
    protected void onPostExecute(Integer returnCode) {
        // Codes 1, 2 and 102 all end here with the same toast.
        if (returnCode == 0) {
            fetchAddressListener.onAddressFetched(mobileNumber);
        } else {
            Toast.makeText(context, "Failed to get customer info", Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(returnCode);
    }

}
