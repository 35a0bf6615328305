/*
 * Runs the main bike screen and acts as the hub between the UI, the background TagLinkService and
 * remote calls. onCreate checks the stored login time and flags and either sends the user to
 * OTPActivity or sets up views, the local-broadcast receiver and the DFU progress listener.
 * onResume repeats the session check, registers the Bluetooth and connectivity receivers, and
 * picks EnterSBmFragment or ShowSBMDetailsFragment from the persisted bike tag. One receiver
 * dispatches many string actions from other components and from this class, such as scan results
 * rebroadcast as "BarcodeIntent" and uploaded on an AsyncTask. UserManagementTask callbacks and
 * DFU events share a single progressDialog: each request shows it and the matching callback
 * dismisses or cancels it.
 */
package com.cyvitix.smartBike;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.cyvitix.gateway_library.models.PostMessageData;
import com.cyvitix.gateway_library.utility.database.DatabaseHandler;
import com.cyvitix.smartBike.Adapter.TagAdapter;
import com.cyvitix.smartBike.Network.UserManagementInterface;
import com.cyvitix.smartBike.Network.UserManagementTask;
import com.cyvitix.smartBike.dfu.DfuService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements FetchWhitelistListener so the RecordKeyFetch started from the refresh menu item
 * reports to onWhitelistFetched. Implements UserManagementInterface so results from
 * UserManagementTask (search, OTP, SBM tree, logout) come back to the callback methods at the end
 * of the class.
 */
public class MainActivity extends AppCompatActivity implements
        RecordKeyFetch.FetchWhitelistListener,
        UserManagementInterface {

/**
 * Request codes that onRequestPermissionsResult switches on. Each must differ from the others and
 * from the activity-result codes below, or a result would be routed to the wrong branch.
 */
private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 87;
    private static final int REQUEST_BACKGROUND_LOCATION = 90;
    private static final int REQUEST_BLUETOOTH_PERMISSION = 110;
    /**
     * Holds the epoch milliseconds when the DFU process started, set in onDfuProcessStarting. The
     * disconnect, complete, abort and error callbacks subtract it from the current time to log how
     * long the update took.
     */
    private long currentDFUTimer;

    private TextView title;
    private TextView tvBluetoothStatus;
    private TextView tvNetworkStatus;
    private TextView tvNotification;
    private TextView bluetoothPermission;
    private BluetoothAdapter mBluetoothAdapter;
    private AppCompatButton locationEnableButton;
    private LinearLayout location_disabled_view;
    private AppCompatImageView llBluetooth;
    private AppCompatImageView llNetwork;
    private LinearLayout onAdvWarning;
    /**
     * Overwritten by updatePermissionNotice with the background-location check, so the initial
     * true only holds until the first onResume.
     */
    boolean hasRequiredPermissions = true;

    Button force_disconnect_button;
    private ProgressDialog progressDialog;
    /**
     * True from forceDisconnect until a "forcedisconnectedsbm" broadcast arrives without the
     * timeout_disconnect extra. While it is true, both the Bluetooth-off receiver and onResume
     * skip the dialog asking to turn Bluetooth on.
     */
    public boolean isForceDisconnectInProgress = false;

    /**
     * Assigned only in onCreateOptionsMenu. The receiver toggles items by position (2, 3 and 5),
     * so these indices follow the item order in menu_main, and reordering that menu changes which
     * items are toggled.
     */
    private Menu menu;

    /**
     * These four are read by onDeviceSelected. The zip URI, path and scope are only applied to the
     * DFU initiator when mFileType equals DfuService.TYPE_AUTO.
     */
    private Integer mScope;
    private String mFilePath;
    private Uri mFileStreamUri;
    private int mFileType;

    /**
     * Filled from ApplicationSettings.CONNECT_TO_THIS_SBM when a "DfuAdv" broadcast starts an
     * update. It is the address handed to DfuServiceInitiator.
     */
    private String dfuDeviceAddress;
    private HashMap<String, Boolean> dfuFlagMap;
    private  HashMap<String, String> dfuFileMap;
    /**
     * Maps a tag's clientId to the order barcodes scanned for it through RC_BARCODE_ADD_ORDERS.
     * Duplicates are kept. The whole map, for every client, is replaced with an empty one whenever
     * an "EndTripIntent" arrives.
     */
    public HashMap<String, ArrayList<String>> ORDER_LIST = new HashMap<>();
    private TagAdapter tabsAdapter;
    /**
     * Request codes for BarcodeCaptureActivity results, handled in onActivityResult.
     * RC_BARCODE_ADD_ORDERS is reused each time the add-orders dialog starts another scan, so the
     * scan-and-add cycle can repeat.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    private static final int RC_BARCODE_CAPTURE_END_TRIP = 9002;
    private static final int RC_BARCODE_ADD_ORDERS=9003;


    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * An SLF4J logger, separate from android.util.Log. The DFU code writes to it at error level
     * for start, completion and failures.
     */
    private final static Logger LOG = LoggerFactory.getLogger(MainActivity.class);
    private CloudInterface ci;
    /**
     * Passed to startUpdateFlowForResult; onActivityResult shows "Update Canceled" when a result
     * with this code is not RESULT_OK.
     */
    private static final int APP_UPDATE_CODE = 1001;
    private AppUpdateManager appUpdateManager ;
    /**
     * Created anew in every onResume, so it is null before the first onResume. The refresh,
     * search, OTP and logout paths all call it.
     */
    private UserManagementTask userManagementTask;
    /**
     * Created in onCreate before the login check. onResume builds its own local
     * ApplicationSettings for the session check but reads the persisted bike tag through this
     * field.
     */
    private ApplicationSettings applicationSettings;


    /**
     * Registered for CONNECTIVITY_ACTION in onResume and unregistered in onPause. Any connectivity
     * change refreshes both status labels. checkBluetoothStatus also reassigns mBluetoothAdapter
     * and can finish the activity when no adapter exists.
     */
    private final BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetworkStatus();
            checkBluetoothStatus();
        }
    };

    /**
     * Listens for Bluetooth adapter state changes while the activity is resumed. It reads the
     * adapter's current state rather than the state carried in the intent.
     */
    private final BroadcastReceiver mBtReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the settled STATE_OFF and STATE_ON states change the label. TURNING_ON and
            // TURNING_OFF broadcasts pass through with no effect.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    setBluetoothStatusOff();
                    // The turn-on dialog is skipped during a force disconnect and when Bluetooth
                    // permission is missing. The error toast below still shows in both cases.
                    if(!isForceDisconnectInProgress && Utils.checkBluetoothPermission(getApplicationContext())){
                        requestBluetoothPermission();
                    }
                    Toast.makeText(MainActivity.this, "ERROR! Require Bluetooth Connectivity!", Toast.LENGTH_SHORT).show();
                }
                if((mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)){
                    setBluetoothStatusOn();
                }
            }
        }
    };

    /**
     * Asks the user to switch Bluetooth on rather than asking for a runtime permission. "Yes"
     * calls BluetoothAdapter.enable() only when the adapter is fully off. A TURNING_ON or ON state
     * gives an "already on" toast, a TURNING_OFF state gives no feedback, and a null adapter shows
     * the failure toast.
     */
    public void requestBluetoothPermission(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage("Please Turn the Bluetooth ON to connect to the Bike.")
                .setPositiveButton("Yes ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(mBluetoothAdapter != null){
                            if(mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF ){
                                mBluetoothAdapter.enable();
                                Toast.makeText(getApplicationContext(), "Turning on Bluetooth" , Toast.LENGTH_LONG).show();
                            }else if(mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON || mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON){
                                Toast.makeText(getApplicationContext(), "Bluetooth is Already On!" , Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(), "Error! Failed to turn on the Bluetooth!" , Toast.LENGTH_LONG).show();
                        }
                    }

                });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Error! This may lead to limited functionality of the app", Toast.LENGTH_LONG).show();
            }
        });
        builder.create().show();
    }

    /**
     * Registered once in onCreate and unregistered only in onDestroy, so it also handles actions
     * while the activity is paused. Each action is tested in its own if, and an intent carries a
     * single action, so each broadcast runs one branch.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes this instance and immediately starts a new one with the same intent, so
            // onCreate and onResume run again from scratch.
            if ("ServiceStopMessage".equals(intent.getAction())) {
                finish();
                startActivity(getIntent());
            }
            if ("Auth_Expired".equals(intent.getAction())) {
                Log.d("logging out", "auth expired");

                // Auth expiry and device deletion both defer onClickLogout through Utils.delay
                // with 70. The logout stops the service, opens OTPActivity and zeroes the stored
                // login time.
                Utils.delay(70, new Utils.DelayCallback() {
                    @Override
                    public void afterDelay() {
                        onClickLogout();
                    }
                });

            }
            if ("Shipment_Created".equals(intent.getAction())) {
                MainActivity.this.viewPager.setAdapter(tabsAdapter);
                Toast.makeText(getApplicationContext(), "SHIPMENT CREATED", Toast.LENGTH_SHORT).show();
            }
            if ("Device_deleted".equals(intent.getAction())) {
                Log.d("logging out", "device deleted");
                Utils.delay(70, new Utils.DelayCallback() {
                    @Override
                    public void afterDelay() {
                        onClickLogout();
                    }
                });

            }
            if ("UploadIntent".equals(intent.getAction())) {
                Log.d("datauploadM", "true");
                // A missing UPLOAD_FLAG extra counts as failure. The failure snackbar is shown
                // only when some view has focus, while the success snackbar always shows.
                boolean flag = intent.getBooleanExtra("UPLOAD_FLAG", false);
                View view = findViewById(android.R.id.content);
                if (flag) {
                    Log.d("datauploadS", "true");
                    Snackbar.make(view, "Telemetry Data uploaded to cloud", Snackbar.LENGTH_SHORT).show();
                } else {
                    if (getCurrentFocus() != null) {
                        Snackbar.make(view, "Failed to upload telemetry data to cloud", Snackbar.LENGTH_SHORT).show();
                    }
                }
            }

            if ("BarcodeIntent".equals(intent.getAction())) {
                Log.d("index", "true");
                int index = intent.getIntExtra("position", -1);
               Log.d("barAddress", intent.getStringExtra("address"));
                Log.d("index", "" + index);
                JSONObject barcodeObject = new JSONObject();
                try {
                    // The android_id value is composed as "taglink-", then the device's
                    // Settings.Secure.ANDROID_ID, a dash, and the stored login mobile number.
                    String android_id = Settings.Secure.getString(MainActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                    String loginNumber = applicationSettings.getAppSettingString(ApplicationSettings.LOGIN_MOBILE_NUMBER);
                    // Converts milliseconds to whole seconds by integer division; for example
                    // 1234567 ms becomes 1234.
                    barcodeObject.put("unixTimestamp", System.currentTimeMillis() / 1000L);
                    barcodeObject.put("android_id", "taglink-" + android_id + "-" + loginNumber);
                    barcodeObject.put("deviceId", intent.getStringExtra("address"));
                    barcodeObject.put("clientId", intent.getStringExtra("clientId"));
                    barcodeObject.put("scanType", intent.getStringExtra("scanType"));
                    // Accuracy, provider, latitude, longitude and location timestamp come from
                    // static ApplicationSettings fields. They are copied as they are at the moment
                    // of the broadcast, with no fresh location request.
                    barcodeObject.put("Accu", ApplicationSettings.LAST_KNOWN_ACCURACY);
                    barcodeObject.put("Prov", ApplicationSettings.LAST_KNOWN_PROVIDER);
                    // Only the mismatch-confirm and add-orders paths in onActivityResult attach a
                    // "barcode" extra. The plain "Upload" choice does not, and then the key is
                    // still sent, with JSON null as its value.
                    if (intent.hasExtra("barcode")) {
                        barcodeObject.put("barcode", intent.getStringExtra("barcode"));
                    } else {
                        barcodeObject.put("barcode", JSONObject.NULL);
                    }
                    barcodeObject.put("Lat", ApplicationSettings.LAST_KNOWN_LATITUDE);
                    barcodeObject.put("Long", ApplicationSettings.LAST_KNOWN_LONGITUDE);
                    barcodeObject.put("locUnixTimestamp", ApplicationSettings.LAST_KNOWN_LOC_TIMESTAMP);
                    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    if (ActivityCompat.checkSelfPermission(MainActivity.this.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    Log.d("barcodeObj", barcodeObject + " ");


                } catch (Exception e) {
                }
                // Runs after the try block even when a put threw. In that case the upload receives
                // whatever keys had been added before the exception.
                new BarcodeUploadTask(barcodeObject).execute();
            }
            if ("EndTripIntent".equals(intent.getAction())) {

                Log.d("index", "true");

                JSONObject barcodeObject = new JSONObject();
                try {

                    // The end-trip payload holds only the clientId. A failed put is swallowed and
                    // an empty object is sent.
                    barcodeObject.put("clientId", intent.getStringExtra("clientId"));
                    Log.d("barcodeObj", barcodeObject + " ");


                } catch (Exception e) {
                }
                // Clears the orders collected for every client, not only the one whose trip is
                // ending, before the end-trip upload starts.
                ORDER_LIST  = new HashMap<>();
                new EndTripTask(barcodeObject).execute();

            }
         if("startTaglinkService".equals(intent.getAction())) {
           Log.d("TagLinkStarting", "cameHere");
           // The running check avoids a second start request. startService repeats the check and
           // also requires Bluetooth permission.
           boolean tagLinkServiceStarted = Utils.isServiceRunning(MainActivity.this, TagLinkService.class);
           if (!tagLinkServiceStarted) {
               startService(MainActivity.this, TagLinkService.class);
           }
       }
       if("visibledisconnectbutton".equals(intent.getAction())){
               // Only the presence of "hide_button" matters; its value is never read.
               if(intent.hasExtra("hide_button")){
                   force_disconnect_button.setVisibility(View.GONE);
               }else {
                   force_disconnect_button.setVisibility(View.VISIBLE);
               }
            }
            if("forcedisconnectedsbm".equals(intent.getAction())){
               // Cancels the "Disconnecting" dialog shown by forceDisconnect.
               if(progressDialog.isShowing()){
                    progressDialog.cancel();
                }
               if(intent.hasExtra("timeout_disconnect")){
                   Toast.makeText(MainActivity.this, "Failed to connect to SBM!", Toast.LENGTH_LONG).show();
               }else{
                   Toast.makeText(getApplicationContext(), "SBM DISCONNECTED", Toast.LENGTH_LONG).show();
               }
                // A timeout_disconnect extra means the connection attempt failed. In that case the
                // current fragments stay and only the button is hidden, and
                // isForceDisconnectInProgress keeps its value.
                if(!intent.hasExtra("timeout_disconnect")) {
                    Log.d("ForceDisconnectButton", "DisconnectedSuccessFully");
                    // Removes every attached fragment, including any open dialog or bottom sheets.
                    // commitAllowingStateLoss lets the removal go through even if the broadcast
                    // arrives after the activity's state was saved.
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment != null) {
                            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                        }
                    }
                    // Sets the menu for the no-bike screen: item 3 is hidden, items 2 and 5 are
                    // shown. This is the reverse of the "visibilityMenuItems" branch.
                    menu.getItem(3).setVisible(false);
                    menu.getItem(2).setVisible(true);
                    menu.getItem(5).setVisible(true);

                    // Uses the tag "enter sbm fragment". The back-button, menu and warning logic
                    // look for "show sbm fragment" instead, so after this swap they see no details
                    // fragment.
                    EnterSBmFragment fragment = new EnterSBmFragment();
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(R.id.container_fragment, fragment, "enter sbm fragment");
                    transaction.commitAllowingStateLoss();
                    isForceDisconnectInProgress = false;
                }else{
                    force_disconnect_button.setVisibility(View.GONE);
                }
            }
            if("lastknownlocationbikestopped".equals(intent.getAction())){
               lastIgnitionOnOffLocation();
            }
            if("tvNotificationLocation".equals(intent.getAction())){
                // A missing "locationEnable" extra defaults to false, which shows the
                // location-disabled banner.
                Boolean locationStatus = intent.getBooleanExtra("locationEnable", false);
                if(!locationStatus){
                    location_disabled_view.setVisibility(View.VISIBLE);
                }else{
                    location_disabled_view.setVisibility(View.GONE);
                }
            }
       if("visibilityMenuItems".equals(intent.getAction())){
                menu.getItem(3).setVisible(true);
                menu.getItem(2).setVisible(false);
                menu.getItem(5).setVisible(false);
            }
            // The warning is only changed while the details fragment is visible. Otherwise the
            // broadcast is ignored and the warning keeps its previous visibility.
            if("showBluetoothToggleWarning".equals(intent.getAction())){
               ShowSBMDetailsFragment showDetails = (ShowSBMDetailsFragment) getSupportFragmentManager().findFragmentByTag("show sbm fragment");
               if(showDetails != null && showDetails.isVisible()) {
                   boolean hideOrShow = intent.getBooleanExtra("hideOrShow", false);
                   if (hideOrShow) {
                       onAdvWarning.setVisibility(View.VISIBLE);
                   } else {
                       onAdvWarning.setVisibility(View.GONE);
                   }
               }
            }
            if("refresh_Token_Expired".equals(intent.getAction())){
                // Dismisses whatever request is showing the shared dialog, then logs out locally
                // without calling the server.
                progressDialog.dismiss();
                   onClickLogout();
            }
            if("DfuAdv".equals(intent.getAction())){
                // dfuServiceFlag stops a second "DfuAdv" from starting another update while one is
                // running. It is cleared again in onDfuCompleted, onDfuAborted and onError.
                if(!dfuServiceFlag){
                    System.out.println("dfu_timer_intent");
                    dfuServiceFlag = true;
                    dfuDeviceAddress = ApplicationSettings.CONNECT_TO_THIS_SBM;
                    Log.d("dfuDeviceAddress", dfuDeviceAddress);
                    LOG.error("dfu init1" + hexFileName);
                    onDeviceSelected();
                }
            }
            if("refreshSBMTree".equals(intent.getAction())){
                // The dialog is closed in onSBMTreeCalled. When both extras are present, "userId"
                // wins over "barcode" as the lookup key.
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(intent.getStringExtra("dialogMessage"));
                if(intent.hasExtra("userId")) {
                    userManagementTask.fetchSBMTree("userId", intent.getStringExtra("userId"));
                }else {
                    userManagementTask.fetchSBMTree("barcode", intent.getStringExtra("barcode"));
                }
            }
        }
    };
    /**
     * Set true here when an update is triggered and again in onDfuProcessStarting. The completion,
     * abort and error callbacks reset it so the next "DfuAdv" can start an update.
     */
    private boolean dfuServiceFlag = false;
    private String hexFileName = "sbmzip.zip";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only a toast is shown; onCreate goes on setting up the screen.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "BLE Not Supported. Shutting down", Toast.LENGTH_LONG).show();
        }

        title = findViewById(R.id.application_title);
        tvBluetoothStatus = findViewById(R.id.tv_bt_status);
        tvNetworkStatus = findViewById(R.id.tv_net_status);
        tvNotification = findViewById(R.id.tv_notification);
        bluetoothPermission = findViewById(R.id.bluetooth_permissionView);
        locationEnableButton = findViewById(R.id.location_enable);
        location_disabled_view = findViewById(R.id.location_disabled_view);
        llBluetooth = findViewById(R.id.ll_bluetooth_icon);
        llNetwork = findViewById(R.id.ll_network_icon);
        onAdvWarning = findViewById(R.id.adv_warning);
        // Hidden until a "showBluetoothToggleWarning" broadcast asks to show it while the details
        // fragment is visible.
        onAdvWarning.setVisibility(View.GONE);

        bluetoothPermission.setText("ERROR! Click here to give Bluetooth Permission");
        bluetoothPermission.setVisibility(View.GONE);
        title.setText("SmartBike 1.4.1");

        force_disconnect_button = findViewById(R.id.force_disconnect);
        // A single dialog is shared by force disconnect, logout, SBM tree refresh, user search,
        // OTP requests and DFU progress. A later caller replaces the message of an earlier one,
        // and whichever callback fires first closes it for both.
        progressDialog = new ProgressDialog(MainActivity.this);

        // Runs before applicationSettings exists and is the first place mBluetoothAdapter is
        // assigned, which the receivers and onResume rely on. With no adapter,
        // checkBluetoothStatus calls finish() and returns, and onCreate keeps running.
        setPhoneSettings();

        applicationSettings = new ApplicationSettings(this);
        appUpdateManager = AppUpdateManagerFactory.create(this);
        // The setting is multiplied by 60 to compare against elapsed seconds. For example, 30
        // becomes 1800, so a last login 1900 seconds ago redirects and one 1700 seconds ago does
        // not.
        long logoutSetting = applicationSettings.getAppSetting(ApplicationSettings.LONG_LOGOUT) *60;
        long time = System.currentTimeMillis() /1000;
        // onClickLogout stores 0 here. Elapsed time then equals the current epoch seconds, which
        // exceeds the timeout unless the timeout is set larger still, so the next onCreate
        // redirects.
        long lastLoginTime = applicationSettings.getAppSetting(ApplicationSettings.LONG_LAST_LOGIN);
        Log.d("currentTime", "" + time);
        Log.d("last login", "" + lastLoginTime +" "+ time);

        boolean isServiceRunningOnCreate = Utils.isServiceRunning(MainActivity.this, TagLinkService.class);
        // Any of these three conditions sends the user to OTPActivity, finishes this activity and
        // ends onCreate.
        // Only the final else branch refreshes the login timestamp and sets up the toolbar and
        // cloud interface.
        if((time - lastLoginTime) > logoutSetting) {
            Log.d("FirstLogin_1", "MainActivity");
            Intent in;
            in = new Intent(this, OTPActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
            finish();
            return;

        }else if(applicationSettings.getAppSettingBoolean(ApplicationSettings.BOOL_AUTH_EXPIRED)) {
            Log.d("FirstLogin_2", "MainActivity");
            Intent in;
            in = new Intent(this, OTPActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
            finish();
            return;
        }else if(applicationSettings.getAppSettingBoolean(ApplicationSettings.BOOL_IOT_DEVICE_DELETED)){
            Log.d("FirstLogin_3", "MainActivity");
            Intent in;
            in = new Intent(this, OTPActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
            finish();
            return;
        }else {

            // Because this writes the current time on each successful open, every launch restarts
            // the timeout window, not only the first login.
            applicationSettings.setAppSetting(ApplicationSettings.LONG_LAST_LOGIN,time);

            Toolbar myToolbar =  findViewById(R.id.tool_bar);
            setSupportActionBar(myToolbar);
            ci = new CloudInterface(this);

            // Starts a background upload of the stored post messages each time the screen opens
            // with a valid login.
            onClickRetry();

            if (applicationSettings.getAppSettingBoolean(ApplicationSettings.BOOL_BARCODE_MATCH_ENABLED)) {
                Log.d("serviceCheck", "true");
            }

            //to check if GPS is enabled on the device
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;
            // Each provider check has its own try. If either call throws, that provider simply
            // stays false.
            try {
                gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                try {
                    System.out.println(gps_enabled + "gps  call");
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
            try {
                network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                try {
                    System.out.println(network_enabled + "network call");
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
            if (!gps_enabled && !network_enabled) {
                // notify user
                Toast.makeText(this, "turn on location to scan sensors", Toast.LENGTH_LONG).show();
                location_disabled_view.setVisibility(View.GONE);
            } else {
                location_disabled_view.setVisibility(View.VISIBLE);
            }
        }

        // The branches that redirect to OTPActivity return above, so these steps run only for a
        // valid login.
        onClickSync();
            // Opens the system location settings so the user can enable a provider. The banner is
            // updated by the next onResume check or by a "tvNotificationLocation" broadcast.
            locationEnableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                }
            });
        // Registered once per activity instance and released in onDestroy. Every action handled by
        // mMessageReceiver must be added in registerForLocalBroadcast.
        registerForLocalBroadcast();

        // Paired with the unregister call in onDestroy. The listener updates dfuServiceFlag,
        // currentDFUTimer and the shared progress dialog.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
        Log.d("onCreate", "true");

        // The button stays hidden until a "visibledisconnectbutton" broadcast arrives, or until
        // onResume finds a persisted bike while WRITE_AFTER_AUTHORIZE is set.
        force_disconnect_button.setVisibility(View.GONE);
        force_disconnect_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forceDisconnect("Disconnecting");
            }
        });
        tvNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionSheet permissionSheet = new PermissionSheet();
                permissionSheet.show(getSupportFragmentManager(),"Permission Sheet");
            }
        });
        bluetoothPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only shows the settings dialog while permission is still missing.
                // grantPermissionDialog itself only shows anything on Android S and above.
                if (!Utils.checkBluetoothPermission(getApplicationContext()))
                    grantPermissionDialog("Please Grant Bluetooth Permission for app to work! Permissions -> Nearby Devices -> Allow");
            }
        });
        onAdvWarning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Explains the "no Bluetooth device seen" warning. Its visibility is driven only
                // by the "showBluetoothToggleWarning" broadcast.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("No bluetooth device is found near by your phone in last 30 seconds. We strongly recommend to turn off and on the bluetooth first. And if that also doesn't dismisses the warning on the homepage then try rebooting the phone!." +
                        "\n\nNote :- It may take another couple of seconds for the warning to go even after you toggle the bluetooth." +
                        "\n\n*This warning will only dismiss if any type bluetooth device is found in the vicinity of the phone.")
                        .setPositiveButton("Understood", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }

                        });
                builder.create().show();
            }
        });
    }
    /**
     * On Android O and above the service must be started with startForegroundService; the start
     * is skipped when the service is already running.
     */
    void startService(Context context, Class serviceClass) {
        // The intent is built from serviceClass, but the running check is always done against
        // TagLinkService. Every call in this class passes TagLinkService.
        Intent in = new Intent(context, serviceClass);
        boolean tagLinkServiceStarted = Utils.isServiceRunning(MainActivity.this, TagLinkService.class);
        if (Utils.checkBluetoothPermission(getApplicationContext())) {
            if (!tagLinkServiceStarted) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    context.startForegroundService(in);
                else
                    context.startService(in);
            }
            // With permission granted, the permission banner is hidden even when the service was
            // already running and no start was needed.
            bluetoothPermission.setVisibility(View.GONE);
        }else {
            Log.d("checkRequestPermission", "false");
            Toast.makeText(getApplicationContext(), "Please Grant Bluetooth Permission", Toast.LENGTH_LONG).show();
            bluetoothPermission.setVisibility(View.VISIBLE);
            // The permission list is fetched from Utils twice, once for the array and once for its
            // size. A grant comes back through REQUEST_BLUETOOTH_PERMISSION, which calls
            // startService again.
            ActivityCompat.requestPermissions(this, Utils.bluetoothPermissionList(getApplicationContext()).toArray(new String[Utils.bluetoothPermissionList(getApplicationContext()).size()]),REQUEST_BLUETOOTH_PERMISSION);

        }
    }
    /**
     * Clears the static bike state and sets isForceDisconnectInProgress so the Bluetooth-off prompt
     * stays quiet. It then asks the service to disconnect; the "forcedisconnectedsbm" reply closes
     * this progress dialog.
     */
    void forceDisconnect(String message){
        // These static ApplicationSettings fields are shared with other screens and the service.
        // Blanking them here resets the bike state they show before the disconnect completes.
        ApplicationSettings.STATE_OF_BUTTON = "";
        ApplicationSettings.BIKE_STATUS = "";
        ApplicationSettings.GEOFENCE_STATUS = "";
        isForceDisconnectInProgress = true;
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(message);
        force_disconnect_button.setVisibility(View.GONE);
        // The service side is expected to answer with "forcedisconnectedsbm", optionally carrying
        // timeout_disconnect. That handler in mMessageReceiver swaps the fragment and clears
        // isForceDisconnectInProgress.
        Intent intent = new Intent("forcedisconnect");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is never called, so Back never closes this activity. When the
        // details fragment is not visible, Back does nothing.
        ShowSBMDetailsFragment fragment = (ShowSBMDetailsFragment) getSupportFragmentManager().findFragmentByTag("show sbm fragment");
               if(fragment != null && fragment.isVisible()) {
                   // Once WRITE_AFTER_AUTHORIZE is set, leaving the details screen needs
                   // confirmation because it disconnects the bike. Otherwise Back disconnects at
                   // once.
                   if (ApplicationSettings.WRITE_AFTER_AUTHORIZE) {
                       AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                       builder.setMessage("Are you sure you want to go to main page ?")
                               .setPositiveButton("Yes ", new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                       forceDisconnect("Disconnecting");
                                   }

                               });
                       builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                               dialog.dismiss();
                           }
                       });
                       builder.create().show();

                   } else {
                       forceDisconnect("Disconnecting");
                   }
               }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This local shadows the field for the session check. The field is still used below for
        // the persisted bike tag.
        ApplicationSettings applicationSettings = new ApplicationSettings(this);

        Log.d("ShipmentList", "resumed");
        Log.d("onResume", "true");

        long time = System.currentTimeMillis() /1000;
        long lastLoginTime = applicationSettings.getAppSetting(ApplicationSettings.LONG_LAST_LOGIN);
        // Stored in minutes and scaled to seconds, as in onCreate.
        long logoutSetting = applicationSettings.getAppSetting(ApplicationSettings.LONG_LOGOUT) *60;
        boolean logoutSettingBoolean = applicationSettings.getAppSettingBoolean(ApplicationSettings.BOOL_LOGOUT);
        Log.d("currentTime", "" + time);
        Log.d("last login", "" + lastLoginTime);
        boolean isServiceRunningOnResume = Utils.isServiceRunning(MainActivity.this, TagLinkService.class);

        // Here the timeout in seconds is compared against elapsed seconds, and it only
        // applies when BOOL_LOGOUT is set. Otherwise the timestamp is refreshed, which slides the
        // session forward on every resume.
        if((time - lastLoginTime) > logoutSetting && logoutSettingBoolean) {
            // Unlike onCreate, this branch does not return. The rest of onResume, including
            // receiver registration and fragment setup, still runs after finish() is requested.
            Intent in = new Intent(this, OTPActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
            finish();
        }  else {
            applicationSettings.setAppSetting(ApplicationSettings.LONG_LAST_LOGIN,time);

            Toolbar myToolbar = findViewById(R.id.tool_bar);
            setSupportActionBar(myToolbar);
            ci = new CloudInterface(this);

           //to check if GPS is enabled on the device
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;
            try {
                gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                try {
                    System.out.println(gps_enabled + "gps call");
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
            try {
                network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                try {
                    System.out.println(network_enabled + "network call");
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
            if (!gps_enabled && !network_enabled) {
                // notify user
                Toast.makeText(this, "turn on location to scan sensors", Toast.LENGTH_LONG).show();
                location_disabled_view.setVisibility(View.VISIBLE);
            } else {
                location_disabled_view.setVisibility(View.GONE);
            }
        }
        // Refreshes the location-permission banner each time the screen returns, for example after
        // the user comes back from system settings.
        updatePermissionNotice();
        // Both receivers are registered here and unregistered in onPause. The pairing must stay
        // symmetric, because unregisterReceiver throws IllegalArgumentException for a receiver
        // that is not registered.
        registerReceiver(mBtReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // "invalid" or an empty string means no bike is saved. Any other value is taken as the tag
        // of the bike to reconnect to.
        String sbmTagPref = this.applicationSettings.getAppSettingString(ApplicationSettings.PERSIST_SBM);

        Log.d("onResumeBefore", sbmTagPref);
        if(!ApplicationSettings.WRITE_AFTER_AUTHORIZE) {
            // Asks the scanner to start only while no bike is authorized for writing.
            Intent intentScanner = new Intent("toStartScanner");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentScanner);
        }
        if (!sbmTagPref.equals("invalid") && !sbmTagPref.equals("")) {
            // Restores the static connection target and barcode from persistent settings, so code
            // reading ApplicationSettings statics sees the saved bike after a restart.
            ApplicationSettings.CONNECT_TO_THIS_SBM = sbmTagPref;
            ApplicationSettings.BARCODE_ID_OF_SBM = this.applicationSettings.getAppSettingString(ApplicationSettings.BARCODE_ID_PERSIST);
            Log.d("onResume", "ShowSBM" + ApplicationSettings.CONNECT_TO_THIS_SBM + " " + ApplicationSettings.BARCODE_ID_OF_SBM);
            // An already authorized bike is marked CONNECTED and the disconnect button is shown,
            // with no reconnect. Otherwise a "connect_sbm" broadcast with the saved tag is sent
            // after Utils.delay with 2.
            if(ApplicationSettings.WRITE_AFTER_AUTHORIZE) {
                force_disconnect_button.setVisibility(View.VISIBLE);
                ApplicationSettings.STATE_OF_SBM_TAG = "CONNECTED";
            }else {
                Utils.delay(2, new Utils.DelayCallback() {
                    @Override
                    public void afterDelay() {
                        Intent in = new Intent("connect_sbm");
                        in.putExtra("sbmTag", ApplicationSettings.CONNECT_TO_THIS_SBM);
                        Log.d("initiatingConnMainAct", ApplicationSettings.CONNECT_TO_THIS_SBM + " *******************************");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(in);
                    }
                });
            }
            ShowSBMDetailsFragment showSBMDetailsFragment = new ShowSBMDetailsFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // Plain commit is used here because onResume runs after the state has been restored.
            // The receiver's swaps use commitAllowingStateLoss.
            transaction.replace(R.id.container_fragment, showSBMDetailsFragment, "show sbm fragment");
            transaction.commit();
        } else {
            Log.d("onResume", "EnterSBM");
            force_disconnect_button.setVisibility(View.GONE);
            EnterSBmFragment fragment = new EnterSBmFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.container_fragment, fragment, "enter sbm fragment");
            transaction.commit();
        }
        // Clears the static BARCODE_SCAN flag on every resume.
        if(ApplicationSettings.BARCODE_SCAN){
            ApplicationSettings.BARCODE_SCAN = false;
        }
        // A fresh task per resume holds this activity as its callback target for all
        // user-management requests made after this point.
        userManagementTask = new UserManagementTask(this);
        Log.d("WRITE_AFTER_AUTHORIZE", ""+ApplicationSettings.WRITE_AFTER_AUTHORIZE);
        // Uses the adapter stored by checkBluetoothStatus in onCreate or by the connectivity
        // receiver.
        if(mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
            setBluetoothStatusOff();
            if(!isForceDisconnectInProgress && Utils.checkBluetoothPermission(getApplicationContext())) {
                requestBluetoothPermission();
            }
        }

        // Checks for a Play in-app update on every resume.
        appVersionCheck();
        // The service is started only with Bluetooth permission. Without it the banner shows, and
        // tapping it opens the settings dialog.
        if (!Utils.checkBluetoothPermission(getApplicationContext())) {
            bluetoothPermission.setVisibility(View.VISIBLE);
        } else {
            bluetoothPermission.setVisibility(View.GONE);
            startService(MainActivity.this, TagLinkService.class);
        }
    }

    private void appVersionCheck(){
        // The check runs asynchronously and only a success listener is attached, so a failed
        // lookup is silent. Both an available update that allows IMMEDIATE and an update already
        // in progress start the immediate flow, and the outcome returns to onActivityResult under
        // APP_UPDATE_CODE.
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(
                        new OnSuccessListener<AppUpdateInfo>() {
                            @Override
                            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                                Log.d("appVersionCheck",appUpdateInfo.packageName()+" "+appUpdateInfo.availableVersionCode()+" "+appUpdateInfo.updateAvailability());
                                if (appUpdateInfo.updateAvailability()
                                        == UpdateAvailability.UPDATE_AVAILABLE
                                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                    // Request the update.
                                    try {
                                        appUpdateManager.startUpdateFlowForResult(
                                                appUpdateInfo,
                                                AppUpdateType.IMMEDIATE,
                                                MainActivity.this,
                                                APP_UPDATE_CODE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }else if (appUpdateInfo.updateAvailability()
                                        == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS){
                                    // If an in-app update is already running, resume the update.
                                      try {
                                        appUpdateManager.startUpdateFlowForResult(
                                                appUpdateInfo,
                                                AppUpdateType.IMMEDIATE,
                                                MainActivity.this,
                                                APP_UPDATE_CODE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
    }
    @Override
    protected void onPause() {
        Log.d("onPause", "mainActivity");
        // Unregisters before super.onPause, which mirrors the registration done after
        // super.onResume.
        unregisterReceiver(mBtReceiver);
        unregisterReceiver(mNetReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d("onDestroy", "mainActivity");
        super.onDestroy();
        // Releases the local receiver and DFU listener registered in onCreate. The activity-scoped
        // receivers are already handled in onPause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        Log.d("onMenu", "show");
        // Reads the stored flags on each menu creation, for example after invalidation or when the
        // activity is recreated.
        boolean barcodeSetting = applicationSettings.getAppSettingBoolean(ApplicationSettings.BOOL_BARCODE);
        boolean uiVisible = applicationSettings.getAppSettingBoolean(ApplicationSettings.BOOL_UI);
        boolean logoutVisible = applicationSettings.getAppSettingBoolean(ApplicationSettings.BOOL_LOGOUT);

        if(barcodeSetting){
            menu.getItem(1).setVisible(false);
            menu.getItem(0).setVisible(false);
        }else{
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        }
        // Stored for the receiver, which later toggles items 2, 3 and 5 by index.
        this.menu = menu;
        if(logoutVisible){
            menu.getItem(3).setVisible(true);
        }
        else{
            menu.getItem(3).setVisible(false);
        }
        menu.getItem(2).setVisible(true);
        menu.getItem(5).setVisible(true);
        // Item 3's final visibility comes from this check, not from logoutVisible above. With the
        // details fragment visible, 3 is shown and 2 and 5 are hidden; otherwise 3 is hidden and 2
        // is shown, and 5 keeps the visible state set just before.
        ShowSBMDetailsFragment showDetails = (ShowSBMDetailsFragment) getSupportFragmentManager().findFragmentByTag("show sbm fragment");
        if(showDetails != null && showDetails.isVisible()) {
            menu.getItem(3).setVisible(true);
            menu.getItem(2).setVisible(false);
            menu.getItem(5).setVisible(false);
        }else {
            menu.getItem(3).setVisible(false);
            menu.getItem(2).setVisible(true);
        }
        //making these options invisible
        menu.getItem(1).setVisible(false);
        menu.getItem(0).setVisible(false);
        menu.getItem(4).setVisible(false);
        menu.getItem(6).setVisible(false);
        menu.getItem(7).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.sync:
                // Switches to sync mode, starts the service, then after Utils.delay with 1
                // relaunches MainActivity and finishes this one. The new instance then runs the
                // session check and setup again.
                applicationSettings.setAppSetting(ApplicationSettings.BOOL_BARCODE, false);
                onClickSync();
                Utils.delay(1, new Utils.DelayCallback() {
                    @Override
                    public void afterDelay() {
                        item.setVisible(false);
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        finish();
                    }
                });

                break;
            case R.id.barcode:
                // Switches to barcode mode and stops the service before relaunching the activity
                // the same way as the sync item.
                applicationSettings.setAppSetting(ApplicationSettings.BOOL_BARCODE, true);
                stopService(new Intent(this, TagLinkService.class));
                Utils.delay(1, new Utils.DelayCallback() {
                    @Override
                    public void afterDelay() {
                        item.setVisible(false);
                        Intent in = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(in);
                        finish();
                    }
                });


                break;
            case R.id.refresh:
                // The fetch result arrives in onWhitelistFetched.
                new RecordKeyFetch(this).execute((Void) null);
                break;
            case R.id.user_settings_menu:
                UserSettingSheet userSettingsFragment = new UserSettingSheet();
                Bundle bundle = new Bundle();
                // Opens the user sheet empty. onSearched and searchedUserNotFound open the same
                // sheet with "fromSearchUser" true.
                bundle.putBoolean("fromSearchUser", false);
                userSettingsFragment.setArguments(bundle);
                userSettingsFragment.show(getSupportFragmentManager(),"UserSettings sheet");
                break;
            case R.id.bike_settings_menu:
                BikeSettingsSheet bikeSettingsSheet = new BikeSettingsSheet();
                bikeSettingsSheet.show(getSupportFragmentManager(),"BikeSettings Sheet");
                break;
            case R.id.logout:
                // Logs out through the server first. onLoggedOut then does the local logout.
                onLogoutClick();
                break;
            case R.id.retry:
                onClickRetry();
                break;
            case R.id.addBike:
                Intent in = new Intent(this, AddBike.class);
                startActivity(in);
                break;
            default:
                break;
        }

        // Called for every item, including those already handled above.
        return super.onOptionsItemSelected(item);
    }
    private void onLogoutClick(){
        // Sets the static REFRESH_TOKEN_FLAG and shows a dialog the user cannot dismiss. The
        // dialog stays until a callback closes it or onClickLogout finishes the activity.
        ApplicationSettings.REFRESH_TOKEN_FLAG = true;
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Logging Out");
        userManagementTask.onLogout();
    }

    private void onClickLogout() {
        // Performs the local logout. It stops the service, opens OTPActivity with CLEAR_TOP,
        // writes 0 as the last login time so the next onCreate check redirects, and finishes.
        stopService(new Intent(this, TagLinkService.class));
        Intent in = new Intent(this, OTPActivity.class);
        Log.d("OTPActivity", "onClickLogout");
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        ApplicationSettings applicationSettings = new ApplicationSettings(this);
        applicationSettings.setAppSetting(ApplicationSettings.LONG_LAST_LOGIN,0L);
        finish();
    }
    void lastIgnitionOnOffLocation(){
        // Null or empty coordinates in either field show a snackbar. Only when both are present
        // are the maps opened.
        if(ApplicationSettings.LAST_KNOWN_LATITUDE == null || ApplicationSettings.LAST_KNOWN_LATITUDE.equals("") || ApplicationSettings.LAST_KNOWN_LONGITUDE == null || ApplicationSettings.LAST_KNOWN_LONGITUDE.equals("")) {
            Snackbar.make(findViewById(android.R.id.content), "Location Not Available! Please Try Again", Snackbar.LENGTH_LONG).show();
        }else {
            Log.d("openingMaps", "withLastKnownLoc");
            openMaps(ApplicationSettings.LAST_KNOWN_LATITUDE, ApplicationSettings.LAST_KNOWN_LONGITUDE);
        }
    }
    public void openMaps(String latitude, String longitude){
        Toast.makeText(getApplicationContext(), "Last Known Location Not Found! Showing Live Location!", Toast.LENGTH_LONG).show();
        // Builds a geo URI whose query repeats the coordinates, so latitude "12.5" and longitude
        // "77.1" give "geo:12.5,77.1?q=12.5,77.1".
        Uri mapLocation = Uri.parse("geo:"+latitude+","+longitude+"?q="+latitude+","+longitude);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapLocation);
        System.out.println("Uri_Maps_MainActivity : "+mapLocation);
        // The intent is limited to the maps app package named here. If that app is missing,
        // startActivity throws ActivityNotFoundException.
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }
    private void registerForLocalBroadcast() {
        // The filter lists every action mMessageReceiver tests. An action string added to the
        // receiver but not here is never delivered to it.
        IntentFilter intentFilter = new IntentFilter("ServiceStopMessage");
        intentFilter.addAction("BarcodeIntent");
        intentFilter.addAction("Auth_Expired");
        intentFilter.addAction("Shipment_Created");
        intentFilter.addAction("Device_deleted");
        intentFilter.addAction("UploadIntent");
        intentFilter.addAction("EndTripIntent");
        intentFilter.addAction("startTaglinkService");
        intentFilter.addAction("visibledisconnectbutton");
        intentFilter.addAction("forcedisconnectedsbm");
        intentFilter.addAction("lastknownlocationbikestopped");
        intentFilter.addAction("tvNotificationLocation");
        intentFilter.addAction("visibilityMenuItems");
        intentFilter.addAction("showBluetoothToggleWarning");
        intentFilter.addAction("refresh_Token_Expired");
        intentFilter.addAction("DfuAdv");
        intentFilter.addAction("refreshSBMTree");

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);
    }

    private void setPhoneSettings() {
        //BT
        checkBluetoothStatus();

        //Network
        checkNetworkStatus();
    }

    private void checkBluetoothStatus() {
        // Refetches the adapter on each call, including every connectivity change, and stores it
        // for the other Bluetooth code.
        final BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // Without an adapter the activity is finished. The return also keeps the isEnabled call
        // below off a null adapter.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth Not Supported. Shutting down", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if (mBluetoothAdapter.isEnabled()) {
            setBluetoothStatusOn();
        } else {
            setBluetoothStatusOff();
            Toast.makeText(this, "ERROR! Require Bluetooth Connectivity!", Toast.LENGTH_LONG).show();
        }
    }

    private void checkNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null with no active network, which counts as down. A
        // network that is still connecting counts as up.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (isConnected) {
            setNetworkOn();
        } else {
            setNetworkOff();
            Toast.makeText(this, "Require network connection for uploading Tag Data", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On Android Q and above the notice is about background location; the tap handler opens
     * PermissionSheet.
     */
    public void updatePermissionNotice() {
        // Stores the check result in hasRequiredPermissions before the banner text and visibility
        // are set.
        hasRequiredPermissions = Utils.hasBackgroundLocationPermission(MainActivity.this);

        if (!hasRequiredPermissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                tvNotification.setVisibility(View.VISIBLE);
                tvNotification.setText("Background Location permission is missing. Click here to enable");
            } else {
                tvNotification.setVisibility(View.VISIBLE);
                tvNotification.setText("Location permission is missing. Click here to enable");
            }
        } else {
            tvNotification.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                Log.d("permissionLen", ""+grantResults.length);
                boolean allowed = true;
                // The fold starts at true and ANDs in each result. An empty grantResults, as
                // delivered when the request is interrupted, therefore counts as granted.
                for(int EachPermission:grantResults){
                    allowed = allowed && (EachPermission == PackageManager.PERMISSION_GRANTED);
                }
                if (allowed) {
                    // On Android Q and above, background location has to be requested on its own
                    // after foreground location is granted. Its result returns under
                    // REQUEST_BACKGROUND_LOCATION.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_BACKGROUND_LOCATION);
                    } else {
                        updatePermissionNotice();
                        Toast.makeText(getApplicationContext(), "Location Permission Granted!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // On denial the app details settings open directly, where the user can grant
                    // the permission by hand.
                    if (Build.VERSION.SDK_INT >= 23) {
                        shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        Toast.makeText(getApplicationContext(), "Location Permission denied!", Toast.LENGTH_SHORT).show();
                    }
                }
                // The permission sheet is closed whether or not the request succeeded.
                PermissionSheet permissionSheet = (PermissionSheet) getSupportFragmentManager().findFragmentByTag("Permission Sheet");
                if (permissionSheet != null && permissionSheet.isVisible()) {
                    permissionSheet.dismiss();
                }
                break;
            }
            case REQUEST_BACKGROUND_LOCATION: {
                boolean allowed = true;
                for(int EachPermission:grantResults){
                    allowed = allowed && (EachPermission == PackageManager.PERMISSION_GRANTED);
                }
                if (allowed) {
                    updatePermissionNotice();
                    Toast.makeText(getApplicationContext(), "Background Location Permission Granted!", Toast.LENGTH_SHORT).show();
                } else {
                    // grantPermissionDialog shows its dialog only on Android S and above. On Q and
                    // R only the toast below appears.
                    grantPermissionDialog("Please Grant Background Location permission for app to work! Permissions -> Location -> Allow all the time");
                    Toast.makeText(getApplicationContext(), "Background location is required for app to function fully", Toast.LENGTH_SHORT).show();
                }
                PermissionSheet permissionSheet = (PermissionSheet) getSupportFragmentManager().findFragmentByTag("Permission Sheet");
                if (permissionSheet != null && permissionSheet.isVisible()) {
                    permissionSheet.dismiss();
                }
                break;
            }
            case REQUEST_BLUETOOTH_PERMISSION: {
                boolean allowed = true;
                for(int EachPermission:grantResults){
                    allowed = allowed && (EachPermission == PackageManager.PERMISSION_GRANTED);
                }
                if (allowed) {
                    // A grant goes back through startService, which checks the permission again
                    // and starts TagLinkService if it is not running.
                    startService(MainActivity.this, TagLinkService.class);
                    Toast.makeText(getApplicationContext(), "Bluetooth Permission Granted!", Toast.LENGTH_SHORT).show();
                } else {
                    grantPermissionDialog("Please Grant Bluetooth Permission for app to work! Permissions -> Nearby Devices -> Allow");
                }
            }

        }
    }

    public void onClickSync() {
        Log.d("onClickSyncClick", "true");
        // Starts the service, then after 1000 ms checks on the main handler whether it is running
        // and warns if not.
        startService(MainActivity.this, TagLinkService.class);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!Utils.isServiceRunning(MainActivity.this, TagLinkService.class))
                    Toast.makeText(MainActivity.this, "Unable to start service", Toast.LENGTH_LONG).show();
            }
        }, 1000);

    }
private boolean grantPermissionDialog(String message){
    // The dialog appears only on API 31 (S) and above; below that the method does nothing. Its
    // "Ok" button opens this app's details page in system settings. The return value is always
    // false.
    if(Build.VERSION.SDK_INT >= 23) {
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.S){
            final boolean[] shouldRequest = {false};
            shouldRequest[0] = shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT);
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage(message)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
            builder.create().show();
        }
    }
    return false;
}

    public void onClickRetry() {
        // THREAD_POOL_EXECUTOR lets this upload run in parallel with the other tasks here. Those
        // use execute(), which runs tasks one at a time on the serial executor.
        new DataUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void setBluetoothStatusOff() {
        tvBluetoothStatus.setText("Off");
    }


    private void setBluetoothStatusOn() {
        tvBluetoothStatus.setText("On");
    }

    private void setNetworkOff() {
        tvNetworkStatus.setText("Down");
    }

    private void setNetworkOn() {
        tvNetworkStatus.setText("Up");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // The scanner returns the scanned Barcode plus the clientId, address and position extras
        // it was started with. All three scan flows read them from data.
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                Barcode barcode = data.getParcelableExtra("Barcode");
                boolean matchEnable = applicationSettings.getAppSettingBoolean(ApplicationSettings.BOOL_BARCODE_MATCH_ENABLED);
                Log.d("barcodeValue",barcode.displayValue+" "+matchEnable);
                // A scan equal to the tag's clientId offers two choices: "Add" starts order
                // scanning, and "Upload" rebroadcasts "BarcodeIntent" with no barcode extra.
                if(data.getStringExtra("clientId").equals(barcode.displayValue)){
                    Log.d("alert",barcode.displayValue);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("ADD ORDERS");
                    builder.setMessage("Do yo want to add orders by scanning barcode to  " + data.getStringExtra("clientId") +" ?")
                            .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(getApplicationContext(), BarcodeCaptureActivity.class);
                                    intent.putExtra("AutoFocus", true);
                                    intent.putExtra("address", data.getStringExtra("address"));
                                    intent.putExtra("clientId", data.getStringExtra("clientId"));
                                    intent.putExtra("position", data.getIntExtra("position", -1));
                                    intent.putExtra("scanType", "cam");
                                    startActivityForResult(intent, RC_BARCODE_ADD_ORDERS);
                                }

                            });
                    builder.setNegativeButton("Upload", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent in = new Intent("BarcodeIntent");
                            in.putExtra("address", data.getStringExtra("address"));
                            in.putExtra("clientId", data.getStringExtra("clientId"));
                            in.putExtra("position", data.getIntExtra("position", -1));
                            in.putExtra("scanType", "cam");
                            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(in);
                        }
                    });
                    builder.create().show();
                }else {
                    // With matching not enforced, the user may confirm a mismatch, and the scanned
                    // value is then uploaded as the barcode. With BOOL_BARCODE_MATCH_ENABLED set,
                    // a mismatch only shows a toast.
                    if (!matchEnable) {


                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Match these values");
                        builder.setMessage(" \n Barcode : " + barcode.displayValue + " \n Device :   " + data.getStringExtra("clientId"));

                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                                //to add barcode data to the upload
                                Intent in = new Intent("BarcodeIntent");
                                in.putExtra("address", data.getStringExtra("address"));
                                in.putExtra("clientId", data.getStringExtra("clientId"));
                                in.putExtra("barcode", barcode.displayValue);
                                in.putExtra("position", data.getIntExtra("position", -1));
                                in.putExtra("scanType", "cam");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(in);


                            }
                        });
                        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        });

                        builder.create().show();


                    }else
                    {
                        Toast.makeText(this, "tag barcode mismatch", Toast.LENGTH_SHORT).show();
                    }
                }
                }else{
                    Log.d("barcode", "No barcode captured, intent data is null");

                }

            }
        }
        if (requestCode == RC_BARCODE_CAPTURE_END_TRIP) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    boolean matchEnable = applicationSettings.getAppSettingBoolean(ApplicationSettings.BOOL_BARCODE_MATCH_ENABLED);
                    Log.d("barcodeValue",barcode.displayValue+" "+matchEnable);
                    // A matching scan ends the trip right away through an "EndTripIntent"
                    // broadcast. A mismatch follows the same confirm-or-reject rule as the capture
                    // flow above.
                    if(data.getStringExtra("clientId").equals(barcode.displayValue)) {
                        Intent in = new Intent("EndTripIntent");
                        in.putExtra("clientId", data.getStringExtra("clientId"));
                        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
                    }else {
                        if (!matchEnable) {


                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Match these values");
                            builder.setMessage(" \n Barcode : " + barcode.displayValue + " \n Device :   " + data.getStringExtra("clientId"));

                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User clicked OK button
                                    Intent in = new Intent("EndTripIntent");
                                    in.putExtra("clientId", data.getStringExtra("clientId"));
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(in);


                                }
                            });
                            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User cancelled the dialog
                                }
                            });

                            builder.create().show();


                        } else {
                            Toast.makeText(this, "tag barcode mismatch", Toast.LENGTH_SHORT).show();
                        }
                    }

                }else{
                    Log.d("barcode", "No barcode captured, intent data is null");

                }

            }
        }
         // For request code 123 with RESULT_OK only a toast is shown. Every other result,
         // including the barcode codes handled above, is also passed to super.onActivityResult.
         if (requestCode == 123 && resultCode == RESULT_OK) {
            Toast.makeText(this, "Image will be uploaded in background", Toast.LENGTH_LONG).show();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }


        if (requestCode ==RC_BARCODE_ADD_ORDERS) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    boolean matchEnable = applicationSettings.getAppSettingBoolean(ApplicationSettings.BOOL_BARCODE_MATCH_ENABLED);
                    Log.d("barcodeValue",barcode.displayValue+" "+matchEnable);
                    Log.d("barcode", barcode.displayValue);
                    // Each scan appends to the clientId's list in ORDER_LIST. A repeated barcode
                    // is added again rather than ignored.
                    String clientId = data.getStringExtra("clientId");
                    if(ORDER_LIST.containsKey(clientId)){

                        ArrayList<String> barcodeList = ORDER_LIST.get(clientId);
                        Log.d("sizeOrder",""+barcodeList.size());
                        barcodeList.add(barcode.displayValue);
                        ORDER_LIST.put(clientId, barcodeList);

                    }else{
                        ArrayList<String> barcodeList = new ArrayList<>();
                        barcodeList.add(barcode.displayValue);
                        Log.d("sizeOrder",""+barcodeList.size());
                        ORDER_LIST.put(clientId, barcodeList);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Orders mapped to "+clientId);
                    // Joins the client's orders with commas and then deletes the trailing comma,
                    // so ["A","B"] becomes "A,B". The list holds at least the value just added, so
                    // there is always a comma to delete.
                    final StringBuffer orders = new StringBuffer();
                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.select_dialog_item);

                    for (String order : ORDER_LIST.get(clientId)) {
                        arrayAdapter.add(order);
                        orders.append(order);
                        orders.append(",");
                    }
                    orders.deleteCharAt(orders.length() - 1);
                    Log.d("barcodes", orders.toString());

                    // Sends the joined string as the "barcode" extra, so the upload payload
                    // carries all orders in one field. ORDER_LIST is not cleared here; only
                    // "EndTripIntent" clears it.
                    builder.setNegativeButton("Upload Orders", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent("BarcodeIntent");
                            Log.d("barcodeV", orders.toString());
                            intent.putExtra("address", data.getStringExtra("address"));
                            intent.putExtra("clientId", data.getStringExtra("clientId"));
                            intent.putExtra("barcode", orders.toString());
                            intent.putExtra("position", data.getIntExtra("position", -1));
                            intent.putExtra("scanType", "cam");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            dialog.dismiss();

                        }
                    });
                    // Starts another scan under the same request code, which returns to this
                    // branch and shows the grown list.
                    builder.setPositiveButton("Add Orders", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(getApplicationContext(), BarcodeCaptureActivity.class);
                            intent.putExtra("AutoFocus", true);
                            intent.putExtra("address", data.getStringExtra("address"));
                            intent.putExtra("clientId", data.getStringExtra("clientId"));
                            intent.putExtra("position", data.getIntExtra("position", -1));
                            intent.putExtra("scanType", "cam");
                            startActivityForResult(intent, RC_BARCODE_ADD_ORDERS);
                            dialog.dismiss();

                        }
                    });

                    // Tapping an entry removes it from the dialog's adapter only. ORDER_LIST and
                    // the already-built orders string keep it, so "Upload Orders" still sends it.
                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String strName = arrayAdapter.getItem(which);
                            arrayAdapter.remove(arrayAdapter.getItem(which));
                            arrayAdapter.notifyDataSetChanged();
                            AlertDialog.Builder builderInner = new AlertDialog.Builder(MainActivity.this);
                            builderInner.setMessage(strName);
                            builderInner.setTitle("Your Selected Item is");
                            builderInner.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            builderInner.show();

                        }
                    });
                    builder.show();
                } else {
                    Log.d("barcode", "No barcode captured, intent data is null");

                }

            }
        }
        // Any result other than RESULT_OK from the update flow, such as the user backing out,
        // shows a toast.
        if(requestCode == APP_UPDATE_CODE){
            if (resultCode != RESULT_OK) {
                Toast.makeText(getApplicationContext(), "Update Canceled", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Posts backup data off the main thread. On a true result it deletes all stored
     * PostMessageData through its own DatabaseHandler.
     */
    public class UploadBackup extends AsyncTask<Void, Void, Boolean> {

        private DatabaseHandler databaseHandler;
        private Context context;

        public UploadBackup(Context context){
            this.context = context;
            databaseHandler = new DatabaseHandler(context);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return ci.postBackupToCloud();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result){
                Log.d("deletingBackup", ""+result);
                databaseHandler.deleteAllPostMessageData();
            }
        }
    }
    private class DataUploadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Collects every stored post message and parses each into JSON, dropping entries that
            // do not parse. A null list leads to an empty batch being posted. The stored messages
            // are not deleted here, and the result is ignored.
            List<PostMessageData> backups = ci.getAllPostMessages();
            List<JSONObject> messages = new ArrayList<>();
            if (backups != null) {
                for (PostMessageData pm : backups) {
                    try {
                        messages.add(new JSONObject(pm.getPostMessage()));
                    } catch (JSONException e) {
                    }
                }
            }

            return ci.postSynchronousToCloud(messages);
        }

        @Override
        protected void onPostExecute(Boolean result) {

        }
    }
    private class EndTripTask extends AsyncTask<Void, Void, Boolean> {
        JSONObject jsonObject;
        EndTripTask(JSONObject jsonObject){

            this.jsonObject = jsonObject;
        }
        @Override
        protected Boolean doInBackground(Void... params) {

            // Runs the end-trip upload on a worker thread. onPostExecute, back on the UI thread,
            // turns the boolean into a success or failure toast.
            return ci.uploadEndTripDetails(jsonObject);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result){
                Toast.makeText(getApplicationContext(), "End Trip Details Sent", Toast.LENGTH_SHORT).show();

            }else {
                Toast.makeText(getApplicationContext(), "End Trip Failed", Toast.LENGTH_SHORT).show();

            }
        }
    }

    private class BarcodeUploadTask extends AsyncTask<Void, Void, Boolean> {
        JSONObject jsonObject;
        BarcodeUploadTask(JSONObject jsonObject){

            this.jsonObject = jsonObject;
        }
        @Override
        protected Boolean doInBackground(Void... params) {

            // The same pattern as EndTripTask, for the payload built in the "BarcodeIntent"
            // handler.
            return ci.uploadTagBarcodeDetails(jsonObject);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result){
                Toast.makeText(getApplicationContext(), "Tag Barcode Uploaded", Toast.LENGTH_SHORT).show();

            }else {
                Toast.makeText(getApplicationContext(), "Tag Barcode Upload Failed", Toast.LENGTH_SHORT).show();

            }
        }
    }

    @Override
    public void onWhitelistFetched(boolean success) {
        // Opens a new MainActivity on both success and failure, without finishing this one.
        startActivity(new Intent(this, MainActivity.class));
        Log.d("TestWhite","true");
    }
    public void onDeviceSelected(){
        Log.d("starting_dfu", "check "+ dfuDeviceAddress +" "+mFilePath+" "+mScope);
        // Configures the DFU for dfuDeviceAddress with the bond not kept and no forced DFU. Packet
        // receipt notifications are requested every 12 packets, and buttonless DFU is enabled for
        // Secure DFU.
        final DfuServiceInitiator starter = new DfuServiceInitiator(dfuDeviceAddress)
                .setDeviceName("MX2e45")
                .setKeepBond(false)
                .setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(true)
                .setPacketsReceiptNotificationsValue(12)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        if (mFileType == DfuService.TYPE_AUTO) {
            Log.d("break3", "check "+ dfuDeviceAddress +" "+mFilePath+" "+mScope);
            // On Android O and above, the library's notification channel must exist before its
            // service posts its progress notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DfuServiceInitiator.createDfuNotificationChannel(getApplicationContext());
            }
            starter.setZip(mFileStreamUri, mFilePath);
            if (mScope != null)
                starter.setScope(mScope);
        }
        // Hands the job to DfuService. Progress and results come back through
        // mDfuProgressListener.
        starter.start(getApplicationContext(), DfuService.class);
    }
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            Log.d("DFU_connecting", deviceAddress);
            LOG.error("DFU_Connecting" + deviceAddress);

        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            // Marks the update as running and starts the timer that the other callbacks use for
            // elapsed-time logs.
            dfuServiceFlag = true;
            currentDFUTimer = System.currentTimeMillis();
            Log.d("DFU_starting", deviceAddress);
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            Log.d("DFU_enabling", deviceAddress);
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            Log.d("DFU_validating", deviceAddress);
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            Log.d("DFU_disconecting time", ""+(System.currentTimeMillis()-currentDFUTimer));
            Log.d("DFU_disconnecting", deviceAddress);
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            // Completion, abort and error all clear the flag and cancel the progress dialog, so a
            // later "DfuAdv" can start a new update.
            dfuServiceFlag = false;
            progressDialog.cancel();
            Toast.makeText(getApplicationContext(), "DFU Completed", Toast.LENGTH_LONG).show();
            Log.d("DFU_complete time", ""+(System.currentTimeMillis()-currentDFUTimer));
            Log.d("DFU_completed", deviceAddress);
            LOG.error("Completed" + deviceAddress);
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            dfuServiceFlag = false;
            progressDialog.cancel();
            Log.d("DFU_abortTime", ""+(System.currentTimeMillis()-currentDFUTimer));
            Log.d("DFU_aborted", deviceAddress);

        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed,
                                      final int currentPart, final int partsTotal) {
            // Each progress event shows the same dialog and rewrites its percentage.
            // onDfuCompleted, onDfuAborted and onError cancel it.
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            // Shows the whole-number percentage, for example 42 gives "42% In Progress".
            progressDialog.setMessage(percent+"% In Progress");
            Log.d("DFU_progress", "progress: "+percent+"% speed:"+speed+" average speed"+avgSpeed+"current part, total part:"+currentPart+" "+partsTotal);
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            dfuServiceFlag = false;
            progressDialog.cancel();
            Log.d("DFU_errorTime", ""+(System.currentTimeMillis()-currentDFUTimer));
            Log.e("DFU_error", message+" "+deviceAddress+", "+errorType);
            LOG.error("error" + message);
        }
    };

    @Override
    public void onSBMTreeCalled(boolean success) {
       // Closes the dialog opened by the "refreshSBMTree" handler. On success it broadcasts
       // "onRefreshSBMTree" so listening screens can reload the bike list.
       progressDialog.dismiss();
       if(success){
                Intent intent = new Intent("onRefreshSBMTree");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
       }else {
           Toast.makeText(getApplicationContext(), "Failed to refresh Bikes!", Toast.LENGTH_LONG).show();
       }
    }

    @Override
    public void onSBMTreeRevoked() {
        Toast.makeText(getApplicationContext(), "ERROR! Assigned Bikes are Revoked", Toast.LENGTH_LONG).show();
        // Revoked bikes lead to the full server logout path, which shows the non-cancelable
        // dialog.
        onLogoutClick();
    }

    @Override
    public void searchUser(String searchKey,boolean isEmail,String userType, String countryCode) {
        // Without a network only a toast is shown and no request is made. Otherwise the dialog
        // stays until onSearched, userAlreadyExists or searchedUserNotFound closes it.
        if(Utils.isConnectedToNetwork(getApplicationContext())) {
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Searching User");
            userManagementTask.toSearchUser(getApplicationContext(),searchKey,isEmail, userType, countryCode);
        }else {
            Toast.makeText(getApplicationContext(), "Please Provide Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSearched(String username,String phone,String email,String countryCode,int userId, String userType) {
        Log.d("onSearched", "true");
        progressDialog.dismiss();
        UserSettingSheet userSettingsFragment = new UserSettingSheet();
        Bundle bundle = new Bundle();
        // Opens the user sheet in search mode with the found user's details filled in.
        bundle.putBoolean("fromSearchUser",true);
        bundle.putString("userType",userType);
        bundle.putString("username",username);
        bundle.putString("phoneNumber",phone);
        bundle.putString("email",email);
        bundle.putString("countryCode",countryCode);
        bundle.putInt("userId",userId);
        userSettingsFragment.setArguments(bundle);
        userSettingsFragment.show(getSupportFragmentManager(),"UserSettings sheet");
        Toast.makeText(getApplicationContext(),"User Data Found",Toast.LENGTH_LONG).show();
    }

    @Override
    public void userAlreadyExists() {
        progressDialog.dismiss();
        Toast.makeText(getApplicationContext(),"Searched User is already added onto your Bike",Toast.LENGTH_LONG).show();
    }

    @Override
    public void searchedUserNotFound(boolean searchFailed,String userType) {
        // When the search worked but found no user, an empty user sheet opens for adding one.
        if(!searchFailed) {
            progressDialog.dismiss();
            UserSettingSheet userSettingsFragment = new UserSettingSheet();
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromSearchUser", true);
            bundle.putString("userType", userType);
            userSettingsFragment.setArguments(bundle);
            userSettingsFragment.show(getSupportFragmentManager(), "UserSettings sheet");
            Toast.makeText(getApplicationContext(),"No User Found",Toast.LENGTH_LONG).show();
        }else {
            progressDialog.dismiss();
            Toast.makeText(MainActivity.this, "Failed to find the User", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void editUserDetails(String username, String phoneNumber, String email, String countryCode,String userType,String userId, boolean isCreatedUser) {
        // Requests an OTP for the edited details. The reply comes to onOTPSent or onOTPFailure,
        // both of which close the dialog.
        if(Utils.isConnectedToNetwork(getApplicationContext())) {
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please Wait");
            userManagementTask.getOTP(username, phoneNumber, email,countryCode,userType,userId,isCreatedUser);
        }else {
            Toast.makeText(getApplicationContext(), "Please Provide Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onOTPSent(String txnId,String username, String phoneNumber, String email, String countryCode,String userType,String userId,boolean isCreatedUser) {
        progressDialog.dismiss();
        // Closes the bike settings sheet first, then opens the OTP sheet with every detail plus
        // the transaction id, which the OTP sheet sends back through onValidateOTP.
        BikeSettingsSheet bikeSettingsFragment = (BikeSettingsSheet) getSupportFragmentManager().findFragmentByTag("BikeSettings Sheet");
        if (bikeSettingsFragment != null && bikeSettingsFragment.isVisible()) {
            bikeSettingsFragment.dismiss();
        }
        EnterOTPPinSheet otpPinSheet = new EnterOTPPinSheet();
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("email", email);
        bundle.putString("transactionId", txnId);
        bundle.putString("countryCode", countryCode);
        bundle.putString("userId",userId);
        bundle.putString("userType",userType);
        bundle.putBoolean("isCreatedUser",isCreatedUser);
        otpPinSheet.setArguments(bundle);
        otpPinSheet.show(getSupportFragmentManager(), "Enter OTPPin Sheet");
    }

    @Override
    public void onOTPFailure() {
        progressDialog.dismiss();
        Toast.makeText(MainActivity.this,"Error! Please try later",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onValidateOTP(String txnId, String otp, String username, String phoneNumber, String email,String countryCode, String userType,String userId,boolean isCreatedUser) {
        // Validates the OTP with all the original details. The result comes to onDetailsUpdated,
        // onDetailsUpdatedFailed or onOTPValidationFailed.
        if(Utils.isConnectedToNetwork(getApplicationContext())) {
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please Wait");
            userManagementTask.validateOTP(txnId, otp, username, phoneNumber, email,countryCode, userType,userId,isCreatedUser);
        }else {
            Toast.makeText(getApplicationContext(), "Please Provide Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDetailsUpdated() {
        Toast.makeText(MainActivity.this,"Details Updated SuccessFully",Toast.LENGTH_LONG).show();
        progressDialog.dismiss();
        // Closes the OTP sheet and reopens bike settings so the updated details show.
        EnterOTPPinSheet otpPinSheet = (EnterOTPPinSheet) getSupportFragmentManager().findFragmentByTag("Enter OTPPin Sheet");
        if(otpPinSheet != null && otpPinSheet.isVisible()){
            otpPinSheet.dismiss();
        }
        BikeSettingsSheet bikeSettingsSheet = new BikeSettingsSheet();
        bikeSettingsSheet.show(getSupportFragmentManager(),"BikeSettings Sheet");
    }

    @Override
    public void onDetailsUpdatedFailed(String errorMessage) {
        progressDialog.dismiss();
        // An empty server message is replaced by a generic failure text.
        if(!errorMessage.equalsIgnoreCase(""))
            Toast.makeText(MainActivity.this,errorMessage,Toast.LENGTH_LONG).show();
        else
            Toast.makeText(MainActivity.this,"Failed to update Details",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onOTPValidationFailed(String errorMessage) {
        progressDialog.dismiss();
        Toast.makeText(MainActivity.this,errorMessage,Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoggedOut(boolean isLoggedOut) {
        // Both outcomes run the local logout, so the user is signed out on this device even when
        // the server call failed; failure only adds a toast.
        if(isLoggedOut){
            onClickLogout();
        }else {
            onClickLogout();
            Toast.makeText(MainActivity.this,"Error while logging out",Toast.LENGTH_LONG).show();
        }
    }
}
