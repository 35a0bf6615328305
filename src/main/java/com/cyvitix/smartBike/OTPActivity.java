/*
 * Drives the app's sign-in screens. onCreate picks the first fragment from stored settings, then
 * each fragment and background task reports back through the listener methods this activity
 * implements. The usual path is OTP fetch, OTP input, OTP validation, PIN entry or creation, and
 * finally MainActivity, with each step swapping the fragment in R.id.container by tag. One
 * ProgressDialog is shared by all steps: it is shown when a request starts and cancelled in the
 * matching result callback. A bottom sheet tagged "Permission Sheet" is shown while background
 * location is missing and is dismissed from onRequestPermissionsResult.
 */
package com.cyvitix.smartBike;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyvitix.gateway_library.utility.Crypto;

public class OTPActivity extends AppCompatActivity implements PinFragment.OnPinConfirmListener, OTPFetchFragment.OnCLickOTPListener, OTPInputFragment.OnCLickLoginListener, OTPValidationTask.AuthenticationListener, PinCreationTask.PinCreationListener, EnterPinFragment.OnPinVerifiedListener, FetchAddressTask.FetchAddressListener,
        OTPFetchTask.OTPGeneratedListener, RecordKeyFetch.FetchWhitelistListener {

    /**
     * A single dialog is reused for every request. Each starting method makes it non-cancelable,
     * so only the result callbacks close it.
     */
    private ProgressDialog progressDialog;
    /**
     * The result handler treats this code as the foreground location request. It must differ from
     * REQUEST_BACKGROUND_LOCATION or the two switch cases would collide.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 87;
    /**
     * The activity passes this code itself when it asks for ACCESS_BACKGROUND_LOCATION after the
     * foreground grant.
     */
    private static final int REQUEST_BACKGROUND_LOCATION = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d("OTPActivityStarted", "onCreateOTP");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_otp);
        progressDialog = new ProgressDialog(this);

        ApplicationSettings appSettings = new ApplicationSettings(this);
        if (savedInstanceState != null) {
            // Recreated (a rotation): the fragment manager has restored the screen it showed.
        } else if (appSettings.getAppSettingBoolean(ApplicationSettings.BOOL_PIN_CREATED) && !appSettings.getAppSettingBoolean(ApplicationSettings.BOOL_IOT_DEVICE_DELETED)) {
            // This is a returning user whose PIN exists and whose device was not deleted. An
            // expired session goes through PinFragment again with auth_expired true and the stored
            // company name; otherwise the EnterPinFragment check is shown.
            if (appSettings.getAppSettingBoolean(ApplicationSettings.BOOL_AUTH_EXPIRED)) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                String companyName = appSettings.getAppSettingString(ApplicationSettings.STRING_COMPANY_NAME);
                PinFragment newFragment = new PinFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("auth_expired", true);
                bundle.putString("companyName", companyName);
                newFragment.setArguments(bundle);
                transaction.add(R.id.container, newFragment, "pin fragment");
                transaction.commit();
            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                EnterPinFragment newFragment = new EnterPinFragment();
                transaction.add(R.id.container, newFragment, "enter pin fragment");
                transaction.commit();
            }
        } else {
            // Any other state, meaning no PIN yet or a device flagged deleted, starts from the OTP
            // fetch screen.
            OTPFetchFragment newFragment = new OTPFetchFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, newFragment, "otp fetch fragment");
            transaction.commit();

        }
        // The permission sheet is shown only while background location is missing and no sheet
        // was restored with a recreated activity. Its tag "Permission Sheet" is what
        // onRequestPermissionsResult uses to find and dismiss it.
        boolean hasLocation = Utils.hasBackgroundLocationPermission(this);
        PermissionSheet permissionSheet = new PermissionSheet();
        if (!hasLocation && getSupportFragmentManager().findFragmentByTag("Permission Sheet") == null) {
            if (!permissionSheet.isVisible()) {
                permissionSheet.show(getSupportFragmentManager(), "Permission Sheet");
            } else {
                permissionSheet.dismiss();
            }
        }else {
            if (permissionSheet.isVisible()) {
                permissionSheet.dismiss();
            }
        }
        Log.d("onResumeOtp", permissionSheet.isVisible() + " called");

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void fetchAddress(String latitude, String longitude) {

    }

    @Override
    public void onBackPressed() {
        // Back is handled on only two screens. On the PIN screen every fragment is removed and the
        // OTP fetch screen is shown, so the user restarts from the beginning. On the OTP input
        // screen the default behaviour pops the back stack entry that was added when that screen
        // opened. On any other screen the press is ignored and the activity stays open.
        PinFragment pf = (PinFragment) getSupportFragmentManager().findFragmentByTag("pin fragment");
        OTPInputFragment oif = (OTPInputFragment) getSupportFragmentManager().findFragmentByTag("otp input fragment");
        if (pf != null && pf.isVisible()) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
            onLoginAsDifferentUser();
        } else if (oif != null && oif.isVisible()) {
            super.onBackPressed();
        }

    }

    @Override
    public void onSendOTPClick(String userChoice, String userInput, String companyName) {
        ApplicationSettings appSettings = new ApplicationSettings(this);
        // The attempt count starts at 0 here. The activity passes itself to the task, and its
        // OTPGeneratedListener callbacks onOTPGenerated and onOTPGenerationFailed are where the
        // dialog opened below gets cancelled.
        Integer attempt = 0;
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Fetching OTP");
        OTPFetchTask otpFetchTask = new OTPFetchTask(userChoice, userInput, companyName, attempt, this);
    }

    @Override
    public void onLoginCLick(String otp, String txnID, String companyName) {
        authenticateOTP(otp, txnID, companyName);

    }

    @Override
    public void resendOTP(String userChoice, String userInput, String companyName) {
        // This makes the same request as onSendOTPClick, but no progress dialog is shown.
        Integer attempt = 0;
        OTPFetchTask otpFetchTask = new OTPFetchTask(userChoice, userInput, companyName, attempt, this);
    }

    public void authenticateOTP(String otp, String txnID, String companyName) {
        // No dialog is shown for validation. This activity's AuthenticationListener callbacks are
        // onAuthenticated for success and onValidationFailed for failure.
        OTPValidationTask validationTask = new OTPValidationTask(otp, txnID, companyName, this);
    }

    @Override
    public void onPinConfirm(String companyName, String pin, boolean isTryingToCreatePin) {
        // The device's ANDROID_ID is sent with the PIN. The last constructor argument is false
        // here, while onRefreshToken passes true to the same task.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        PinCreationTask pinCreationTask = new PinCreationTask(companyName, pin, androidId, isTryingToCreatePin, this, false);
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Creating pin");

    }

    @Override
    public void onLoginAsDifferentUser() {
        OTPFetchFragment otpFetchFragment = new OTPFetchFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, otpFetchFragment, "otp fetch fragment");
        transaction.commit();
    }

    @Override
    public void onAuthenticated(String companyName, String iotUserId) {
        ApplicationSettings st = new ApplicationSettings(this);
        // The user id is stored only when it is non-empty, so an empty reply keeps any earlier
        // LOGIN_USER_ID. A failed write is only printed, and the flow still moves on to the PIN
        // screen.
        if (iotUserId != null && !iotUserId.equals("")) {
            try {
                st.setAppSetting(ApplicationSettings.LOGIN_USER_ID, iotUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("auth_expired", false);
        bundle.putString("companyName", companyName);
        // auth_expired is false here and true on onCreate's expired-session path. The PIN screen
        // goes on the back stack.
        Fragment pinLoginFragment = new PinFragment();
        pinLoginFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, pinLoginFragment, "pin fragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onPinCreated(String companyName, String iotConnectionString, String pin, String accessToken, String refreshToken, String userName, String mobileNumber) {
        // This is seconds since the epoch. Integer division drops the milliseconds, so for example
        // 5999 ms gives 5.
        long unixTime = System.currentTimeMillis() / 1000L;
        if(ApplicationSettings.REFRESH_TOKEN_FLAG){
            ApplicationSettings.REFRESH_TOKEN_FLAG = false;
        }
        Toast.makeText(this,"Logged In",Toast.LENGTH_LONG).show();
        ApplicationSettings settings = new ApplicationSettings(this);
        settings.setAppSetting(ApplicationSettings.LONG_LAST_LOGIN, unixTime);
        settings.setAppSetting(ApplicationSettings.BOOL_PIN_CREATED, true);
        settings.setAppSetting(ApplicationSettings.STRING_PIN, Crypto.encrypt(this, pin));
        settings.setAppSetting(ApplicationSettings.STRING_COMPANY_NAME, companyName);
        // Tokens are saved only when the stored session was not expired. This check must run
        // before BOOL_AUTH_EXPIRED is reset to false further down, or it would always pass.
        if (!settings.getAppSettingBoolean(ApplicationSettings.BOOL_AUTH_EXPIRED)) {
            settings.setAppSetting(ApplicationSettings.ACCESS_TOKEN, accessToken);
            settings.setAppSetting(ApplicationSettings.REFRESH_TOKEN, refreshToken);
        }
        String v = null;
        String[] parts = null;
        if (iotConnectionString != null) {
            // Skip the fixed-length prefix, cut at the first '&' and split the rest on '/'
            v = iotConnectionString.substring(25);
            String[] x = v.split("&");
            v = x[0];
            parts = v.split("/");
            // For example, a remainder of "a/b/c&d" is cut to "a/b/c", giving parts [a, b, c], so
            // c and a are stored. A string shorter than 25 characters, or one with fewer than
            // three '/' pieces, throws here.
            Log.d("setIothubSasKeyPref", parts[2] + " | " + parts[0]);
            ApplicationSettings.setIothubSasKeyPref(getApplicationContext(), iotConnectionString, parts[2], parts[0]);
        }

        if (userName != null && mobileNumber != null) {
            settings.setAppSetting(ApplicationSettings.LOGIN_USERNAME, userName);
            settings.setAppSetting(ApplicationSettings.LOGIN_MOBILE_NUMBER, mobileNumber);
            // Each mobile number gets its own database name, for example "12345" gives
            // "iotNetworkData12345".
            settings.setAppSetting(com.cyvitix.gateway_library.constants.ApplicationSettings.STRING_DATABASE_NAME, "iotNetworkData" + mobileNumber);
        }

        // Clearing both flags while BOOL_PIN_CREATED is true makes the next fresh onCreate show
        // EnterPinFragment rather than the OTP or expired-session screens.
        settings.setAppSetting(ApplicationSettings.BOOL_AUTH_EXPIRED, false);
        settings.setAppSetting(ApplicationSettings.BOOL_IOT_DEVICE_DELETED,false);
        progressDialog.cancel();

        // finish removes this activity, so pressing back in MainActivity does not return to the
        // sign-in screens.
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }

    @Override
    public void onPinCreationFailed(String errormsg) {
        progressDialog.cancel();
        // A message containing "another device" needs acknowledgement: the dialog's OK button puts
        // the OTP fetch screen back so the user starts over. Any other error appears as a toast
        // and leaves the current screen in place.
        if (errormsg.contains("another device")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errormsg)
                    .setPositiveButton("Ok ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OTPFetchFragment otpFetchFragment = new OTPFetchFragment();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.container, otpFetchFragment, "otp fetch fragment");
                            transaction.commit();
                        }
                    });
            // Create the AlertDialog object and show it
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            Toast.makeText(this, errormsg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRefreshToken(String companyName, String pin, boolean isTryingToCreatePin) {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // This uses the same task as onPinConfirm with the final argument true. Only the dialog
        // text differs on this side.
        PinCreationTask pinCreationTask = new PinCreationTask(companyName, pin, androidId, isTryingToCreatePin, this, true);
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Logging in");

    }

    @Override
    public void onPinVerfied() {
        // Only the login time is updated. The PIN, tokens and flags are left as stored.
        long unixTime = System.currentTimeMillis() / 1000L;
        ApplicationSettings settings = new ApplicationSettings(this);
        settings.setAppSetting(ApplicationSettings.LONG_LAST_LOGIN, unixTime);
        progressDialog.cancel();
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }

    @Override
    public void onAddressFetched(String result) {
        // otpNum is always "0" and is only logged. The fetched result reaches the OTP input screen
        // under the key "mobile".
        String otpNum = 0 + "";
        Bundle bundle = new Bundle();
        bundle.putString("mobile", result);
        Fragment otpInputFragment = new OTPInputFragment();
        otpInputFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, otpInputFragment, "otp input fragment");
        transaction.addToBackStack(null);
        transaction.commit();
        Log.d("returnFetch", otpNum + "");
    }

    @Override
    public void onOTPGenerated(String userChoice, String userInput, String companyName, String txnID) {
        // The four values are handed to the OTP input screen. That screen is put on the back
        // stack, which is what lets onBackPressed's default path return from it.
        Bundle bundle = new Bundle();
        bundle.putString("userChoice", userChoice);
        bundle.putString("userInput", userInput);
        bundle.putString("companyName", companyName);
        bundle.putString("txn-id", txnID);

        progressDialog.cancel();
        Fragment otpInputFragment = new OTPInputFragment();
        otpInputFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, otpInputFragment, "otp input fragment");
        transaction.addToBackStack(null);
        transaction.commit();

    }

    @Override
    public void onOTPGenerationFailed(String error) {
        // An empty error leaves the dialog open, and the toast is still shown with whatever text
        // arrived.
        if (!error.equals("")) {
            progressDialog.cancel();
        }
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();

    }

    @Override
    public void onValidationFailed(String error) {
        // Errors are shown only while the OTP input screen is visible. An empty message, or any
        // other screen being shown, drops the error silently.
        if (!error.equals("")) {
            OTPInputFragment oif = (OTPInputFragment) getSupportFragmentManager().findFragmentByTag("otp input fragment");
            if (oif != null && oif.isVisible()) {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:
                Log.d("permissionLength", "" + grantResults.length);
                boolean isGranted = true;
                // An empty grantResults, as when the request is interrupted, leaves isGranted true.
                for (int grant : grantResults) {
                    isGranted = isGranted && (grant == PackageManager.PERMISSION_GRANTED);
                }
                // Foreground location was granted. From Android 10 (Q) onward, background location
                // has to be asked for in a separate request, which is answered in the
                // REQUEST_BACKGROUND_LOCATION case. Location updates start in both branches
                // without waiting for that answer.
                if (isGranted) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_BACKGROUND_LOCATION);
                    } else {
                        Toast.makeText(getApplicationContext(), "Location Permission Granted!", Toast.LENGTH_SHORT).show();
                    }
                    LocationService service = new LocationService(this);
                    service.startLocationUpdate();
                } else {
                    // On denial from Android 6 onward, the app's system settings page is opened so
                    // the user can grant location there. The rationale call's result is not used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        Toast.makeText(getApplicationContext(), "Location Permission denied!", Toast.LENGTH_SHORT).show();
                    }
                }
                // The sheet is dismissed whatever the outcome, found by the tag given to it in
                // onCreate.
                PermissionSheet permissionSheet = (PermissionSheet) getSupportFragmentManager().findFragmentByTag("Permission Sheet");
                if (permissionSheet != null && permissionSheet.isVisible()) {
                    permissionSheet.dismiss();
                }
                break;
            case REQUEST_BACKGROUND_LOCATION:
                boolean isBackgroundLocationGranted = true;
                for (int grant : grantResults) {
                    isBackgroundLocationGranted = isBackgroundLocationGranted && (grant == PackageManager.PERMISSION_GRANTED);
                }
                // Only a grant dismisses the sheet. On denial it stays up and a toast explains
                // why.
                if(isBackgroundLocationGranted) {
                    Toast.makeText(getApplicationContext(), "Background Location Permission Granted!", Toast.LENGTH_SHORT).show();
                    PermissionSheet ps = (PermissionSheet) getSupportFragmentManager().findFragmentByTag("Permission Sheet");
                    if (ps != null && ps.isVisible()) {
                        ps.dismiss();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Background location is required for app to function fully", Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }

    @Override
    public void onWhitelistFetched(boolean whitelist) {
        Log.d("whitelist",""+whitelist);
        // Both outcomes cancel the dialog and open MainActivity; the flag is only logged.
        if(whitelist){
            progressDialog.cancel();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }else {
            progressDialog.cancel();
            startActivity(new Intent(this,MainActivity.class));
            finish();
        }
    }

}
