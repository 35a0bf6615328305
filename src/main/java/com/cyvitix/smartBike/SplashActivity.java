/*
 * Shows the system splash screen and uploads any stored exception text in the background. After a
 * 1.5 second delay it checks runtime permissions and opens MainActivity. The delayed runnable
 * calls checkAndRequestPermissions. If nothing is missing, MainActivity starts at once; otherwise
 * the permission dialog opens and onRequestPermissionsResult starts MainActivity whether or not
 * the user grants. ExceptionUploadTask first looks up the server address by the saved customer
 * name, saves it in ApplicationSettings, then posts the stored exception text. It clears that text
 * only after a successful post, so a failed upload is tried again on the next launch.
 */
package com.cyvitix.smartBike;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class SplashActivity extends Activity {
    /**
     * Base request code; BLUETOOTH_REQUEST and LOCATION_REQUEST derive from it as 1338 and 1339.
     */
    private static final int INITIAL_REQUEST = 1337;
    private static final int BLUETOOTH_REQUEST = INITIAL_REQUEST + 1;
    private static final int LOCATION_REQUEST = INITIAL_REQUEST + 2;
    /**
     * Request code passed to requestPermissions in checkAndRequestPermissions and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 87;
    /**
     * Matched in onRequestPermissionsResult, where that branch starts MainActivity whatever the
     * result.
     */
    private static final int REQUEST_BACKGROUND_LOCATION = 90;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // installSplashScreen comes before super.onCreate so the splash is in place before the
        // activity's own setup runs.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Log.d("setContentView", "splashScreen");
        }
        super.onCreate(savedInstanceState);
        // The condition always returns true, so the splash stays drawn over this activity until it
        // finishes on the way to MainActivity.
        splashScreen.setKeepOnScreenCondition(() -> true);
        ApplicationSettings applicationSettings = new ApplicationSettings(this);
        // THREAD_POOL_EXECUTOR runs the upload beside other AsyncTasks instead of queueing it on
        // the default serial executor. The stored key is deleted only when the upload succeeds.
        if (applicationSettings.containsKey(ApplicationSettings.LAST_KNOWN_EXCEPTION)) {
            Log.d("executingeException", "uploadingException");
            new ExceptionUploadTask(applicationSettings.getAppSettingString(ApplicationSettings.LAST_KNOWN_EXCEPTION)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        Handler uiHandler = new Handler();
        // After 1500 ms, navigate straight away when every permission is held. Otherwise the
        // permission dialog is showing and navigation waits for onRequestPermissionsResult.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isPermissionsGranted = checkAndRequestPermissions();
                if(isPermissionsGranted){
                    Intent  mainIntent = new Intent( SplashActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            }
        },1500);

    }
    /**
     * Returns true only when no listed permission is missing; otherwise it requests every missing
     * one in a single dialog and returns false. Example: on API 31 with only the storage
     * permissions granted, the request holds BLUETOOTH_CONNECT, BLUETOOTH_ADVERTISE,
     * BLUETOOTH_SCAN and READ_PHONE_STATE.
     */
    private boolean checkAndRequestPermissions() {
        int readState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int readExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The three Bluetooth runtime permissions exist only from API 31 (S). Below that the -1
        // placeholder is never read, because each add below sits behind the same version check.
        int btConnect = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            btConnect = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT); }
        int btAdvertise = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            btAdvertise = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE);
        }
        int btScan = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            btScan = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN); }

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if(btConnect != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if(btAdvertise != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if(btScan != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.BLUETOOTH_SCAN);
            }
        }

        if(readState != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);

        if (writeExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            Log.d("checkRequestPermission", "false");
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        Log.d("checkRequestPermission", "true");
        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                Log.d("permissionLen", grantResults.length + "");
                boolean isGranted = true;
                // An empty grantResults array skips the loop and leaves isGranted true, so the
                // granted branch runs.
                for(int grant: grantResults) {
                    isGranted = isGranted && (grant == PackageManager.PERMISSION_GRANTED);
                }
                // Both branches open MainActivity and finish; they differ only in the toast. The
                // fine-location rationale check is only logged.
                if (isGranted) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Log.d("rationalValue",shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)+"");
                    }
                    Toast.makeText(getApplicationContext(),"All permissions granted",
                            Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(this, MainActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(this, MainActivity.class);
                    startActivity(i);
                    finish();
                    Toast.makeText(getApplicationContext(),
                            "Permission required for app to function, please grant them from App Settings",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }

            // Same all-granted fold as above; MainActivity is started after either toast.
            case REQUEST_BACKGROUND_LOCATION: {
                boolean isBackgroundLocationGranted = true;
                for(int grant: grantResults) {
                    isBackgroundLocationGranted = isBackgroundLocationGranted && (grant == PackageManager.PERMISSION_GRANTED);
                }

                if (isBackgroundLocationGranted) {
                    Toast.makeText(getApplicationContext(),"All permissions granted",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Background location is required for app to function fully",
                            Toast.LENGTH_SHORT).show();
                }
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Background job that returns 0 on success and 1 on any failure; onPostExecute uses that
     * result to decide whether the stored exception is cleared.
     */
    private class ExceptionUploadTask extends AsyncTask<Void,Void,Integer> {

        private final String _message;
        private OkHttpClient client;
        ExceptionUploadTask(String message) {
            this._message = message;
            OkHttpSingleton httpSingleton = OkHttpSingleton.getInstance();
            client = httpSingleton.getOkHttpClient();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Runs off the main thread, so the blocking execute() calls below are allowed here. A
            // missing customer name or an unresolved address ends with 1, and the exception stays
            // stored.
            ApplicationSettings applicationSettings = new ApplicationSettings(SplashActivity.this);
            String custName = applicationSettings.getAppSettingString(ApplicationSettings.STRING_CUSTOMER_NAME);
            if(TextUtils.isEmpty(custName)) {
                return 1;
            }
            String custAddress = getCustAddress(custName);

            if(TextUtils.isEmpty(custAddress)) {
                return 1;
            }
            // The resolved address is written both to preferences and to the static SERVER_ADDRESS
            // before postException builds its request from ApplicationSettings.getExceptionUrl().
            ApplicationSettings.setServerAddressPref(getApplicationContext(),custAddress);
            ApplicationSettings.SERVER_ADDRESS = custAddress;
            return postException();
        }

        /**
         * Returns the customerVirtualAddress value from the lookup response. It returns an empty
         * string when the status is not 200 or when any exception is thrown, such as a network
         * error, malformed JSON or a missing key.
         */
        private String getCustAddress(String custName) {
            String custAddress = "";
            // The customer name goes in as a query parameter, so HttpUrl percent-encodes it rather
            // than the code building the query by hand.
            HttpUrl url = new HttpUrl.Builder()
                    .scheme("https")
                    .host("central.vendor.example")
                    .port(8080)
                    .addPathSegments("restservice/v1/master/customer")
                    .addQueryParameter("name", custName)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // try-with-resources closes the response and its body on every path, including when
            // parsing throws.
            try (Response response = client.newCall(request).execute()) {
                if (response.code() == 200) {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Object value = jsonObject.get("customerVirtualAddress");
                    custAddress = value.toString();
                }
            } catch (Exception e) {
            }
            return custAddress;
        }

        /**
         * Posts the stored exception text as a text/plain body. Returns 0 only for a 2xx status,
         * and 1 for any other status or an exception, which is only logged.
         */
        private int postException() {
            MediaType MEDIA_TYPE_TEXT
                    = MediaType.parse("text/plain");
            RequestBody body = RequestBody.create(MEDIA_TYPE_TEXT, _message);
            Request request = new Request.Builder()
                    .url(ApplicationSettings.getExceptionUrl())
                    .method("POST", body)
                    .post(body)
                    .build();
            int result = 1;
            try (Response response = client.newCall(request).execute()) {
                result = response.isSuccessful() ? 0 : 1;
            } catch (Exception e) {
                Log.d("E",e.toString());
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // onPostExecute runs on the main thread. The key is removed only on 0, so any failure
            // keeps the exception for the next launch.
            if(result==0) {
                ApplicationSettings applicationSettings = new ApplicationSettings(SplashActivity.this);
                applicationSettings.deleteAppSetting(ApplicationSettings.LAST_KNOWN_EXCEPTION);
            }
        }
    }
}
