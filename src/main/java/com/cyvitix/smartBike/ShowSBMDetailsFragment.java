/*
 * Shows and controls one bike tag, the one in ApplicationSettings.CONNECT_TO_THIS_SBM, as a
 * fragment. When the view is built it restores its labels from static ApplicationSettings fields,
 * then keeps them current through one local broadcast receiver. Button taps never reach the
 * hardware directly. They send local broadcasts such as BikeStartStopStatus, checkIgnition,
 * intent_set_geofence and BikeRssiUpdated, and the replies come back as broadcasts the receiver
 * handles, so learn mode runs as click, checkIgnition, ignitionChecked, sendlearnmode, vinwritten.
 * ApplicationSettings.WRITE_AFTER_AUTHORIZE gates the start/stop, geofence, learn-mode and range
 * buttons. Two delayed runnables on a main-looper handler watch for a connection that never
 * authorizes and for RSSI that never arrives.
 */
package com.cyvitix.smartBike;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvitix.smartBike.Model.SbmList;
import com.cyvitix.gateway_library.models.SmartBikeModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowSBMDetailsFragment extends Fragment {
    private ApplicationSettings applicationSettings;
    /**
     * View references filled in onCreateView. addressText also serves as the address that incoming
     * broadcasts are matched against.
     */
    TextView  BikeName, BikeStatus, BikeRangeStatus, addressText, LastKnownLocationTime, geofenceBreachText, geofenceValidityText, rssiUIText;
    Button bikeLocation, bikeGeofence, ConnectDisconnectBike, sendLearnMode, setBikeRssi;
    /**
     * Starts false with each new fragment instance, so a fresh instance allows start/stop until
     * the next validityExpiredText broadcast arrives.
     */
    private boolean geofenceExpired;
    ImageButton StartStopBike;
    /**
     * Static, but onCreateView replaces it with a new main-looper handler each time. TIMEOUT and
     * TIMEOUT_RSSI are posted to it and removed from it.
     */
    private static Handler timeoutHandler;
    View SetGeofenceView;
    //progress dialog shown while checking ignition and sending learn mode
    private ProgressDialog progressDialog;
    /**
     * Mirrors the last start/stop: 1 after BikeStarted or a tap on the start-drawable button, 0
     * after BikeStopped or a tap on the stop-drawable button.
     */
    int Bikestate;
    /**
     * The geofence dialog, built once from SetGeofenceView in onCreateView. onResume and
     * onDisconnectedState cancel it if it is open, and each geofence-button tap swaps its Set and
     * Cancel listeners before showing it.
     */
    android.app.AlertDialog alertDialog;
    android.app.AlertDialog.Builder alertDialogBuilderBikeRssi;
    android.app.AlertDialog.Builder alertDialogBuilderBikegeofence;
    private boolean geofenceBreach;
    private boolean validityBreach;
    private SmartDatabaseHandler smartDatabaseHandler;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The locking-range threshold that the averaged rssi is compared with; a value above it counts
     * as IN RANGE. setRssiTextOnUI sets it to -85, -70 or -80 from the stored setting, and setRssi
     * sets it directly.
     */
    long currentValue = -80;
    /**
     * Stays -1 until onCreateView reads it from settings. After that it holds the last value from
     * BikeStarted or BikeStopped, or from settings on a start/stop tap.
     */
    private int bikeOnStatus = -1;
    /**
     * A running value blended with each new reading. onDisconnectedState resets it to -80, so
     * averaging after a reconnect starts from the default threshold.
     */
    int rssi = -80;
    GradientDrawable shape;
    /**
     * Set true by any RSSI broadcast and false on disconnect. Start/stop requires it, and
     * TIMEOUT_RSSI shows its warning only while it is false.
     */
    boolean rssiStarted = false;
    LinearLayout rssiShowLayout;
    String address = "";
    /**
     * Key for the database lookups of location and range. It is copied from CONNECT_TO_THIS_SBM in
     * onCreateView. Receiver branches declare locals with the same name, so those branches compare
     * against addressText, not this field.
     */
    String deviceAddress = "";
    private boolean connectedFlag = false;
    /**
     * Seconds since the epoch (milliseconds divided by 1000) of the latest BikeRssi broadcast.
     */
    private long lastRssiTIme = System.currentTimeMillis() / 1000;
    private Handler handler = new Handler();

    //variable to check alphanumeric input value is a number
    Pattern pattern = Pattern.compile("-?\\d+(\\.\\d+)?");

    @Override
    public void onAttach(Context context) {
        Log.d("FragmentAttach", "resumeAttach");
        super.onAttach(context);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        // The receiver is registered here and unregistered in onPause, so broadcasts sent while
        // the fragment is paused never reach it.
        super.onResume();
        Log.d("Fragmentresume", "resumeFragment");
        registerForLocalBroadcast();
        final Handler handler = new Handler();
        // Closes a geofence dialog that was left open before the pause.
        if(alertDialog.isShowing()){
            alertDialog.cancel();
        }
        // Runs half a second after resume and asks, through refreshSBMTree with the tag's barcode,
        // for the bike's user data. The receiver handles the onRefreshSBMTree action separately.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("refreshSBMTree");
                intent.putExtra("barcode", ApplicationSettings.BARCODE_ID_OF_SBM);
                intent.putExtra("dialogMessage", "Updating Bike's User-Info");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        };
        handler.postDelayed(runnable, 500);

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. The settings, progress dialog, handler, shape and every view must be
        // assigned before setColorOfButtons, onDisconnectedState and the listener setup further
        // down, because those use them.
        View rootView = inflater.inflate(R.layout.fragment_smart_bike, container, false);
        applicationSettings = new ApplicationSettings(getContext());
        progressDialog = new ProgressDialog(getContext());
        timeoutHandler = new Handler(Looper.getMainLooper());
        shape = new GradientDrawable();
        BikeName = rootView.findViewById(R.id.bikeName);
        BikeStatus = rootView.findViewById(R.id.bikeStatusTextView);
        BikeRangeStatus = rootView.findViewById(R.id.bikeRangeStatusTextView);
        geofenceBreachText = rootView.findViewById(R.id.geofenceBreachTextView);
        geofenceValidityText = rootView.findViewById(R.id.geofenceValidityTextView);
        addressText = rootView.findViewById(R.id.address);
        LastKnownLocationTime = rootView.findViewById(R.id.last_known_parked_location_value);
        rssiUIText = rootView.findViewById(R.id.rssi_user_set_value);
        sendLearnMode = rootView.findViewById(R.id.send_learn_mode);
        setBikeRssi = rootView.findViewById(R.id.set_rssi_range);
        addressText.setText(address);
        StartStopBike = rootView.findViewById(R.id.bikeStartStopButton);
        ConnectDisconnectBike = rootView.findViewById(R.id.connectBike);
        bikeLocation = rootView.findViewById(R.id.bikeLocation);
        bikeGeofence = rootView.findViewById(R.id.bikeGeofence);
        rssiShowLayout = rootView.findViewById(R.id.rssi_ui_layout);
        View alertViewRssi = LayoutInflater.from(getContext()).inflate(R.layout.activity_reset_rssi, null);
        alertDialogBuilderBikeRssi = new android.app.AlertDialog.Builder(getContext());
        alertDialogBuilderBikeRssi.setView(alertViewRssi);
        // The geofence layout is inflated once and kept, so every opening of the dialog reuses the
        // same edit fields. The geofence tap refills them each time.
        SetGeofenceView = LayoutInflater.from(getContext()).inflate(R.layout.activity_change_geofence, null);
        alertDialogBuilderBikegeofence = new android.app.AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        alertDialogBuilderBikegeofence.setView(SetGeofenceView);
        alertDialog = alertDialogBuilderBikegeofence.create();

        smartDatabaseHandler= new SmartDatabaseHandler(getContext());
        rssiShowLayout.setVisibility(View.GONE);
        // addressText now holds the tag address. Receiver branches apply address-specific updates
        // only when this text equals the broadcast's address extra.
        addressText.setText(ApplicationSettings.CONNECT_TO_THIS_SBM);
        BikeName.setText(ApplicationSettings.BARCODE_ID_OF_SBM);
        deviceAddress = ApplicationSettings.CONNECT_TO_THIS_SBM;
        shape.setCornerRadius(12);

        // ApplicationSettings statics outlive the view, so these blocks restore the status, button
        // and labels a previous view left behind. An empty string means nothing is stored yet.
        if(!ApplicationSettings.STATE_OF_SBM_TAG.equals("")){
            BikeStatus.setText(ApplicationSettings.STATE_OF_SBM_TAG);
        }else{
            BikeStatus.setText("DISCONNECTED");
            ApplicationSettings.STATE_OF_SBM_TAG = "DISCONNECTED";
        }

        setColorOfButtons(Color.GRAY);

        if(!ApplicationSettings.STATE_OF_BUTTON.equals("")) {
            // SEND LOCK maps to the start drawable with tag "1", and any other stored state to the
            // stop drawable with tag "2". The start/stop tap reads this tag to choose which value
            // to send.
            if (ApplicationSettings.STATE_OF_BUTTON.equalsIgnoreCase("SEND LOCK")) {
                StartStopBike.setBackgroundResource(R.drawable.start);
                StartStopBike.setTag("1");
            } else {
                StartStopBike.setBackgroundResource(R.drawable.stop_btn);
                StartStopBike.setTag("2");
            }
            StartStopBike.setVisibility(View.VISIBLE);
        }

        if(!ApplicationSettings.BIKE_STATUS.equals("")){
            geofenceValidityText.setText(ApplicationSettings.BIKE_STATUS);
        }

        if(!ApplicationSettings.GEOFENCE_STATUS.equals("")){
            geofenceBreachText.setText(ApplicationSettings.GEOFENCE_STATUS);
        }

        // The stored location is a JSON string whose timestamp new Date treats as epoch
        // milliseconds. A string without a timestamp key throws JSONException, which is caught and
        // leaves the label unchanged.
        String locMetrics = smartDatabaseHandler.getBikeLocation(deviceAddress);

        if (locMetrics != null) {
            try {
                if (locMetrics.length() > 0) {
                    Log.d("LocationTimeDB", locMetrics);
                    JSONObject object = new JSONObject(locMetrics);
                    String time = object.getString("timestamp");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd,yyyy hh:mm a");
                    long timestamp = Long.parseLong(time);
                    String date = simpleDateFormat.format(new Date(timestamp));
                    LastKnownLocationTime.setText(date);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();

            }
        }
        // The arguments decide the starting state. With the fromEnterSBMFragment extra, the tag
        // counts as just requested: it shows DISCONNECTED and has 90 seconds (TIMEOUT) to
        // authorize. Without that extra, or without arguments, WRITE_AFTER_AUTHORIZE alone picks
        // the connected or the disconnected layout.
        Bundle bundle = getArguments();
        if(bundle != null){
            if(bundle.getSerializable("fromEnterSBMFragment")!=null) {
                // This pending timeout is removed when connected_sbm arrives or when
                // onDisconnectedState runs.
                timeoutHandler.postDelayed(TIMEOUT, 90000);
                BikeStatus.setText("DISCONNECTED");
                ApplicationSettings.STATE_OF_SBM_TAG = "DISCONNECTED";
                setColorOfButtons(Color.GRAY);
                Log.d("fromEnterSBMFragment", "CalledTimeOut");
                // The geofence label comes from BREACH_GEOFENCE_VALUE only when no location is
                // stored. "inside" gives Inside geofence, and any other non-null value gives
                // Outside geofence; both are also saved to GEOFENCE_STATUS for later views.
                if (locMetrics == null) {
                    if (ApplicationSettings.BREACH_GEOFENCE_VALUE != null) {
                        if (ApplicationSettings.BREACH_GEOFENCE_VALUE.equals("inside")) {
                            geofenceBreachText.setText("Inside geofence");
                            ApplicationSettings.GEOFENCE_STATUS = "Inside geofence";
                            geofenceBreach = false;
                        }
                        else {
                            if(locMetrics == null){
                                geofenceBreach = true;
                                geofenceBreachText.setText("Outside geofence");
                                ApplicationSettings.GEOFENCE_STATUS = "Outside geofence";
                            }
                        }
                    }
                }
                Log.d("fromSBMFragment_3", ApplicationSettings.CONNECT_TO_THIS_SBM + " CONNECTED");
            } else{
                if (ApplicationSettings.WRITE_AFTER_AUTHORIZE) {
                    BikeStatus.setText("CONNECTED");
                    ApplicationSettings.STATE_OF_SBM_TAG = "CONNECTED";
                    setColorOfButtons(Color.BLACK);
                    Log.d("fromSBMFragment", ApplicationSettings.CONNECT_TO_THIS_SBM + " CONNECTED");
                } else {
                    // onDisconnectedState also shows a toast and broadcasts hide_button, so
                    // opening this screen while not authorized has those side effects too.
                    onDisconnectedState();
                    Log.d("fromSBMFragment_1", ApplicationSettings.CONNECT_TO_THIS_SBM + "DISCONNECTED");
                }
            }

        } else {
            if(ApplicationSettings.WRITE_AFTER_AUTHORIZE) {
                BikeStatus.setText("CONNECTED");
                ApplicationSettings.STATE_OF_SBM_TAG = "CONNECTED";
                setColorOfButtons(Color.BLACK);
                Log.d("fromSBMFragment", ApplicationSettings.CONNECT_TO_THIS_SBM + " CONNECTED");
            }else{
                onDisconnectedState();
                Log.d("fromSBMFragment_1", ApplicationSettings.CONNECT_TO_THIS_SBM + "DISCONNECTED");
            }
        }
        // Restores the last status saved by the BikeStarted and BikeStopped handlers.
        bikeOnStatus = applicationSettings.getAppSettingInt(ApplicationSettings.STRING_BIKE_ON_STATUS);
        connectedFlag = true;
        // This must run after deviceAddress is set, because it looks up the stored range by that
        // address and sets currentValue from it.
        setRssiTextOnUI();

        addOnClickListenerOfBikeLocation();

        addOnClickListenerOfBikeGeofence();

        addOnClickListenerOfStartStopBike();

        addonClickListenerOfSendLearnMode();

        addOnClickListenerOfSetBikeRssi();

        return rootView;
    }

    /**
     * Paints the geofence, learn-mode and range buttons gray when disconnected or black when
     * connected. Only the color changes; each click handler checks WRITE_AFTER_AUTHORIZE on its
     * own. The range button uses the shape field, and the other two share one new drawable.
     */
    private void setColorOfButtons(int whichColor){
        shape.setColor(whichColor);
        GradientDrawable shapeSetSquare = new GradientDrawable();
        shapeSetSquare.setCornerRadius(12);
        shapeSetSquare.setColor(whichColor);
        bikeGeofence.setBackground(shapeSetSquare);
        sendLearnMode.setBackground(shapeSetSquare);
        setBikeRssi.setBackground(shape);

    }

    /**
     * The receiver only gets actions listed here. The list includes intent_set_geofence and
     * BikeRssiUpdated, which this fragment broadcasts itself, so saving a geofence here also runs
     * the receiver's intent_set_geofence branch. LocalBroadcastManager keeps one instance per
     * process, so registering through getActivity and unregistering through getContext reach the
     * same manager.
     */
    private void registerForLocalBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BikeConnected");
        intentFilter.addAction("BikeDisconnected");
        intentFilter.addAction("BikeStarted");
        intentFilter.addAction("BikeStopped");
        intentFilter.addAction("BikeRssi");
        intentFilter.addAction("intent_breach_geofence");
        intentFilter.addAction("intent_validity_geofence");
        intentFilter.addAction("intent_set_geofence");
        intentFilter.addAction("BikeScanRssi");
        intentFilter.addAction("BikeRssiUpdated");
        intentFilter.addAction("disconnectsbm");
        intentFilter.addAction("lastKnownTimeStamp");
        intentFilter.addAction("connected_sbm");
        intentFilter.addAction("sbmInitiallyConnected");
        intentFilter.addAction("timeOutAdv");
        intentFilter.addAction("ignitionChecked");
        intentFilter.addAction("vinwritten");
        intentFilter.addAction("validityExpiredText");
        intentFilter.addAction("onRefreshSBMTree");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);
    }

    /**
     * Each action is tested in its own if, not an else-if chain. An intent has one action, so at
     * most one branch runs per broadcast. LocalBroadcastManager delivers on the main thread, which
     * is why the branches update views directly.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            if ("BikeStarted".equals(intent.getAction())) {
                // When the value extra is missing it defaults to 8, both in this log and in
                // bikeOnStatus below.
                Log.d("BIKE_STARTED_Frag", intent.getStringExtra("address") + " " + intent.getIntExtra("value", 8));
                if (intent.hasExtra("address")) {
                    String deviceAddress = intent.getStringExtra("address");
                    Log.d("smartBike_Status", "started");
                    bikeOnStatus = intent.getIntExtra("value", 8);

                    if (addressText.getText().equals(deviceAddress)) {
                        // Values 2 and 4 show Bike Started and 1 shows Bike Unlocked. Any other
                        // value keeps the old label, but still saves the value and switches the
                        // button to the start drawable with tag "1". STATE_OF_BUTTON becomes SEND
                        // LOCK so a rebuilt view restores the same button.
                        if(bikeOnStatus == 2 || bikeOnStatus == 4 ){
                            geofenceValidityText.setText("Bike Started");
                            ApplicationSettings.BIKE_STATUS = "Bike Started";
                        } else if (bikeOnStatus == 1){
                            geofenceValidityText.setText("Bike Unlocked");
                            ApplicationSettings.BIKE_STATUS = "Bike Unlocked";
                        }
                        applicationSettings.setAppSetting(ApplicationSettings.STRING_BIKE_ON_STATUS, bikeOnStatus);
                        BikeStatus.setText("CONNECTED");
                        ApplicationSettings.STATE_OF_SBM_TAG = "CONNECTED";
                        StartStopBike.setVisibility(View.VISIBLE);
                        StartStopBike.setBackgroundResource(R.drawable.start);
                        StartStopBike.setTag("1");
                        ApplicationSettings.STATE_OF_BUTTON = "SEND LOCK";
                        Bikestate = 1;
                    }
                }
            }

            if ("BikeStopped".equals(intent.getAction())) {
                Log.d("BIKE_STOPPED_Frag", intent.getStringExtra("address") + " " + intent.getIntExtra("value", 8));
                if (intent.hasExtra("address")) {
                    String deviceAddress = intent.getStringExtra("address");
                    bikeOnStatus = intent.getIntExtra("value", 8);
                    Log.d("smartBike_Status", "stopped " + bikeOnStatus);
                    if (addressText.getText().equals(deviceAddress)) {
                        // Values 0 and 3 both show Bike Stopped, and 5 shows the
                        // lock-at-ignition-off text; other values leave the label alone. The
                        // stored status is always written as 0, whatever value arrived.
                        if(bikeOnStatus == 0){
                            geofenceValidityText.setText("Bike Stopped");
                            ApplicationSettings.BIKE_STATUS = "Bike Stopped";

                        }else if(bikeOnStatus == 3){
                            geofenceValidityText.setText("Bike Stopped");
                            ApplicationSettings.BIKE_STATUS = "Bike Stopped";
                        }else if(bikeOnStatus == 5){
                            geofenceValidityText.setText("Bike will lock at Ignition Off");
                            ApplicationSettings.BIKE_STATUS = "Bike will lock at Ignition Off";
                        }
                        applicationSettings.setAppSetting(ApplicationSettings.STRING_BIKE_ON_STATUS, 0);
                        BikeStatus.setText("CONNECTED");
                        ApplicationSettings.STATE_OF_SBM_TAG = "CONNECTED";
                        StartStopBike.setVisibility(View.VISIBLE);
                        StartStopBike.setBackgroundResource(R.drawable.stop_btn);
                        StartStopBike.setTag("2");
                        ApplicationSettings.STATE_OF_BUTTON = "SEND UNLOCK";
                        Bikestate = 0;
                    } else {
                        // Unlike BikeStarted, a stop for another address marks this screen
                        // DISCONNECTED. Only the label changes; STATE_OF_SBM_TAG stays as it was.
                        BikeStatus.setText("DISCONNECTED");
                    }
                }
            }

            if("ignitionChecked".equals(intent.getAction())){
                Log.d("IGNITION_CHECKED", "IGNITION_CHECKED" );
                // Second step of learn mode. With IgnitionOn the progress dialog stays up with a
                // new message and sendlearnmode goes out; the dialog then waits for vinwritten or
                // a disconnect to close it. A reply with failed, or with neither extra, cancels
                // the dialog and shows its own toast.
                if(intent.hasExtra("IgnitionOn")){
                    progressDialog.setMessage("Sending Learn Mode");
                    progressDialog.setCanceledOnTouchOutside(false);
                    Intent intent1 =  new Intent("sendlearnmode");
                    intent1.putExtra("learnWrite", "1");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent1);
                }else{
                    if(intent.hasExtra("failed")){
                        progressDialog.cancel();
                        Toast.makeText(getContext(), "Failed to Check the State", Toast.LENGTH_LONG).show();
                    }else{
                        progressDialog.cancel();
                        Toast.makeText(getContext(), "Please Turn on the Ignition", Toast.LENGTH_LONG).show();
                    }
                }
            }

            if("vinwritten".equals(intent.getAction())){
                Log.d("VINPairedSbm", "VIN paired with SBM");
                // Last step of learn mode. The progress dialog is always cancelled, and the
                // presence of failed_VIN decides which toast follows.
                progressDialog.cancel();
                if (!intent.hasExtra("failed_VIN")) {
                    Toast.makeText(getContext(), "Learn Mode Sent", Toast.LENGTH_LONG).show();
                    Log.d("VINPairedSbm", "VIN paired with SBM");
                } else {
                    Log.d("VINDidNotPairedSbm", "VIN didn't paired with SBM");
                    Toast.makeText(getContext(), "Failed to Send Learn Mode", Toast.LENGTH_LONG).show();
                }
            }

            if ("connected_sbm".equals(intent.getAction())) {
                Log.d("SBMConnected", "ShowSBM");
                // The whole connected setup is skipped when getFragmentManager returns null, as it
                // does for a fragment that is not attached. The toast after the block still shows.
                if (getFragmentManager() != null) {
                    timeoutHandler.removeCallbacks(TIMEOUT);
                    // When checkTagExists returns 0, a row is added for this barcode and address,
                    // so the first connection of a tag is stored.
                    int tagCorrespondingtoID = smartDatabaseHandler.checkTagExists(ApplicationSettings.CONNECT_TO_THIS_SBM);
                    Log.d("TagExistsInDB2", tagCorrespondingtoID + "");
                    if (tagCorrespondingtoID == 0) {
                        SmartBikeModel smartBikeModel = new SmartBikeModel(ApplicationSettings.BARCODE_ID_OF_SBM, ApplicationSettings.CONNECT_TO_THIS_SBM, 1, "", "", "", "");
                        smartDatabaseHandler.addSmartBikeData(smartBikeModel);
                    }
                    Intent intent1 =  new Intent("visibledisconnectbutton");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent1);
                    BikeStatus.setText("CONNECTED");
                    ApplicationSettings.STATE_OF_SBM_TAG = "CONNECTED";
                    setColorOfButtons(Color.BLACK);
                    // Arms the RSSI watchdog. Unless a BikeRssi broadcast removes it, or a
                    // BikeScanRssi broadcast sets rssiStarted, TIMEOUT_RSSI offers a disconnect
                    // after 40 seconds.
                    timeoutHandler.postDelayed(TIMEOUT_RSSI, 40000);
                }
                Toast.makeText(getContext(), "SBM CONNECTED", Toast.LENGTH_LONG).show();
            }

            if("sbmInitiallyConnected".equals(intent.getAction())){
                Log.d("TagInitiallyConnected", "Connected " + System.currentTimeMillis());
                // Changes only the label. STATE_OF_SBM_TAG and the button colors wait for
                // connected_sbm.
                BikeStatus.setText("CONNECTED");
                Toast.makeText(getContext(), "Please Wait. While we ready Tag for you!", Toast.LENGTH_LONG).show();
            }

            if ("BikeRssi".equals(intent.getAction())) {
                Log.d("BIKE_RSSI", intent.getStringExtra("mac") + " " + intent.getIntExtra("rssi", 1) + " Current Rssi " + currentValue);
                // The first BikeRssi broadcast cancels the RSSI watchdog, whichever address it
                // carries.
                timeoutHandler.removeCallbacks(TIMEOUT_RSSI);
                String deviceAddress = intent.getStringExtra("mac");
                lastRssiTIme = System.currentTimeMillis() / 1000;
                rssiShowLayout.setVisibility(View.VISIBLE);
                // When the rssi extra is missing it counts as 1. Worked example with the default
                // threshold of -80: rssi -80 and a reading of -61 give (-80 + -61)/2 = -70, since
                // int division truncates toward zero. -70 is above -80, so the label reads IN
                // RANGE.
                int newRssi = intent.getIntExtra("rssi", 1);
                rssiStarted = true;
                rssi = (rssi + newRssi)/2; //rssi is average of two rssi values

                // The range text changes only for the shown address. A reading for another address
                // sets the status label to DISCONNECTED instead, and rssi has already been
                // averaged with it.
                if (addressText.getText().equals(deviceAddress)) {
                    // An rssi equal to currentValue matches neither of the first two tests.
                    if (rssi > currentValue) {
                        BikeRangeStatus.setText("IN RANGE");
                    } else if (rssi < currentValue) {
                        BikeRangeStatus.setText("OUT OF RANGE");
                    } else if(rssi == 1){
                        BikeRangeStatus.setText("NOT SEEN");
                    }
                } else BikeStatus.setText("DISCONNECTED");
            }
            if ("intent_breach_geofence".equals(intent.getAction())) {
                Log.d("BREACH_GEOFENCE_Frag", intent.getIntExtra("value",2)  + "" );
                // The value extra defaults to 2, so a missing extra changes neither the label nor
                // geofenceBreach; only 0 and 1 act. GEOFENCE_STATUS set here is what the
                // start/stop tap checks.
                if (intent.getIntExtra("value", 2) == 0) {
                    Log.d("geofence", "inside");
                    geofenceBreachText.setText("Inside geofence");
                    ApplicationSettings.GEOFENCE_STATUS = "Inside geofence";
                    geofenceBreach = false;
                }
                if ((intent.getIntExtra("value", 2) == 1)) {
                    geofenceBreach = true;
                    geofenceBreachText.setText("Outside geofence");
                    ApplicationSettings.GEOFENCE_STATUS = "Outside geofence";
                }
            }

            if ("intent_set_geofence".equals(intent.getAction())) {
                // This fragment's own Set button also fires this action. The breach label stays
                // empty until the next intent_breach_geofence.
                Log.d("SET_GEOFENCE_Frag", "" + address);
                geofenceBreachText.setText("");
                ApplicationSettings.GEOFENCE_STATUS = "";
            }

            if ("intent_validity_geofence".equals(intent.getAction())) {
                Log.d("VALIDITY_GEOFENCE_Frag", "" + address);
                // The default is 0 here, so a missing extra clears validityBreach.
                if (intent.getIntExtra("value", 0) == 0) {
                    validityBreach = false;
                }
                if ((intent.getIntExtra("value", 0) == 1)) {
                    validityBreach = true;
                }
            }

            if ("validityExpiredText".equals(intent.getAction())) {
                // Start/stop stays refused until a new geofence is set.
                geofenceExpired = true;
            }

            if ("BikeScanRssi".equals(intent.getAction())) {
                // Same averaging as BikeRssi, but with no address check and without removing
                // TIMEOUT_RSSI. Setting rssiStarted is enough to keep that watchdog from showing
                // its dialog.
                Log.d("BIKE_SCAN_RSSI_Frag", intent.getIntExtra("rssi", 1) + " Current Rssi " + currentValue);
                rssiShowLayout.setVisibility(View.VISIBLE);
                rssiStarted = true;
                int newRssi = intent.getIntExtra("rssi",1);
                rssi = (rssi + newRssi)/2; //rssi is average of two rssi values
                if (rssi > currentValue) {
                    BikeRangeStatus.setText("IN RANGE");
                } else if (rssi < currentValue) {
                    BikeRangeStatus.setText("OUT OF RANGE");
                } else if(rssi == 1){
                    BikeRangeStatus.setText("NOT SEEN");
                }
            }

            if ("disconnectsbm".equals(intent.getAction())){
                onDisconnectedState();

            }

            if("timeOutAdv".equals(intent.getAction())){
                Log.d("TimeOutMTAG", "Initiated");
            }

            if ("lastKnownTimeStamp".equals(intent.getAction())) {
                // Re-reads the stored location for deviceAddress and refreshes the last-known
                // time, parsing it the same way onCreateView does.
                String locMetrics = smartDatabaseHandler.getBikeLocation(deviceAddress);
                if (locMetrics != null) {
                    try {
                        if (locMetrics.length() > 0) {
                            JSONObject object = new JSONObject(locMetrics);
                            String time = object.getString("timestamp");
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd,yyyy hh:mm a");
                            long timestamp = Long.parseLong(time);
                            String date = simpleDateFormat.format(new Date(timestamp));
                            LastKnownLocationTime.setText(date);
                        }
                    } catch(JSONException e){
                        e.printStackTrace();
                    }
                }
            }

            if ("onRefreshSBMTree".equals(intent.getAction())) {
                // Takes the first tree from Utils.extractSBMTree and checks it against the
                // logged-in user id. A true result from setUpUserList counts as revoked and forces
                // a disconnect through the host, which is cast to MainActivity.
                SbmList userTree = Utils.extractSBMTree(applicationSettings).get(0);
                String userId = applicationSettings.getAppSettingString(ApplicationSettings.LOGIN_USER_ID);
                boolean isTagRevoked = Utils.setUpUserList(userTree, applicationSettings, userId);
                if(isTagRevoked){
                    ((MainActivity) getActivity()).forceDisconnect("Error! This Bike's been revoked from your User");
                } else{
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "Bike's data updated", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };


    /**
     * Returns the screen to its disconnected layout. It also clears the shared statics BIKE_STATUS
     * and STATE_OF_BUTTON, so a later onCreateView does not restore a start/stop button. rssi goes
     * back to -80 and rssiStarted to false, so start/stop stays refused until fresh RSSI arrives.
     * Both dialogs close, and other listeners are told through hide_button to hide the disconnect
     * button.
     */
    private void onDisconnectedState(){
        Log.d("DISCONNECT_SBM", "Tag Disconnect");
        // Stops the pending 90-second authorization timeout, if one was posted.
        timeoutHandler.removeCallbacks(TIMEOUT);
        rssi = -80;
        rssiStarted = false;
        BikeStatus.setText("DISCONNECTED");
        ApplicationSettings.STATE_OF_SBM_TAG = "DISCONNECTED";
        setColorOfButtons(Color.GRAY);
        StartStopBike.setVisibility(View.GONE);
        rssiShowLayout.setVisibility(View.GONE);
        BikeRangeStatus.setText("");
        geofenceValidityText.setText("");
        ApplicationSettings.BIKE_STATUS = "";
        ApplicationSettings.STATE_OF_BUTTON = "";
        if(alertDialog.isShowing()){
            alertDialog.cancel();
        }
        Intent intent =  new Intent("visibledisconnectbutton");
        intent.putExtra("hide_button", true);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        // getContext returns null once the fragment is detached, and the toast is skipped in that
        // case.
        if (getContext() != null) {
            Toast.makeText(getContext(), "SBM DISCONNECTED", Toast.LENGTH_SHORT).show();
        }
        if(progressDialog.isShowing()){
            progressDialog.cancel();
        }
    }

    private void addOnClickListenerOfStartStopBike(){
        StartStopBike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // bikeOnStatus is re-read here only for the log line in the start branch.
                bikeOnStatus = applicationSettings.getAppSettingInt(ApplicationSettings.STRING_BIKE_ON_STATUS);
                // The checks run in a fixed order, and the first one to fail picks the toast. The
                // order is: RSSI seen and above currentValue, geofence not expired, not outside
                // the geofence, then START_STOP_BUTTON_CLICKABLE. Without authorization, or with
                // an empty button state, the tap returns silently.
                if(ApplicationSettings.WRITE_AFTER_AUTHORIZE) {
                    if(!ApplicationSettings.STATE_OF_BUTTON.equalsIgnoreCase("")) {
                        // Example with the default threshold of -80: rssi -75 passes, while -80 or
                        // -85 fails with MOVE CLOSER TO BIKE.
                        if (rssiStarted && rssi > currentValue) {
                            if (!geofenceExpired) {
                                if (!ApplicationSettings.GEOFENCE_STATUS.equals("Outside geofence")) {
                                    if (ApplicationSettings.START_STOP_BUTTON_CLICKABLE) {
                                        // The flag is cleared before sending, so later taps get
                                        // Please Wait!. This class never sets it back to true.
                                        ApplicationSettings.START_STOP_BUTTON_CLICKABLE = false;
                                        // Tag "2" (stop drawable) sends value 1 and tag "1" (start
                                        // drawable) sends value 0, each after a 100 ms vibration.
                                        // The drawable itself changes only when BikeStarted or
                                        // BikeStopped comes back.
                                        if (StartStopBike.getTag() != null && StartStopBike.getTag().equals("2")) {
                                            Vibrator vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                                            vibe.vibrate(100);
                                            Intent intent1 = new Intent("BikeStartStopStatus");
                                            intent1.putExtra("value", 1);
                                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent1);
                                            Bikestate = 0;
                                        } else if (StartStopBike.getTag() != null && StartStopBike.getTag().equals("1")) {
                                            Vibrator vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                                            vibe.vibrate(100);
                                            Log.d("BikeStartStopStatus: ", bikeOnStatus + " ");
                                            Intent intent1 = new Intent("BikeStartStopStatus");
                                            intent1.putExtra("value", 0);
                                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent1);
                                            Bikestate = 1;
                                        }
                                    }else{
                                        Toast.makeText(getContext(), "Please Wait!", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getContext(), "You are outside geofence", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getContext(), "Geofence Validity has Expired. Please set Geofence again!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Log.d("bikerssi: ", rssi + " " + currentValue);
                            if (getContext() != null) {
                                Toast.makeText(getContext(), "OPERATION NOT ALLOWED , MOVE CLOSER TO BIKE", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });
    }

    private void addOnClickListenerOfBikeGeofence(){
        bikeGeofence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Pre-fills the reused dialog with the phone's last known latitude and longitude
                // and a radius of 1000. When a geofence is stored for the shown address, its
                // values appear in prevValue.
                if(ApplicationSettings.WRITE_AFTER_AUTHORIZE){
                    final AppCompatEditText latEdit = SetGeofenceView.findViewById(R.id.customer_edit);
                    final AppCompatTextView prevValue = SetGeofenceView.findViewById(R.id.prevValue);
                    latEdit.setText(ApplicationSettings.LAST_KNOWN_LATITUDE);
                    final AppCompatEditText longEdit = SetGeofenceView.findViewById(R.id.user_edit);
                    longEdit.setText(ApplicationSettings.LAST_KNOWN_LONGITUDE);
                    Log.d("accuracy", "" + ApplicationSettings.LAST_KNOWN_ACCURACY);
                    final AppCompatEditText radiusEdit = SetGeofenceView.findViewById(R.id.staff_id_edit);
                    radiusEdit.setText("1000");
                    // A new SmartDatabaseHandler is created here and shadows the field of the same
                    // name.
                    SmartDatabaseHandler smartDatabaseHandler = new SmartDatabaseHandler(getContext());
                    String geofenceValues = smartDatabaseHandler.getGeofenceParameters(addressText.getText().toString());
                    if(geofenceValues != null) {
                        if (geofenceValues.length() > 0) {
                            try{
                                Log.d("ValidityFetchbyDb", geofenceValues);
                                JSONObject object = new JSONObject(geofenceValues);
                                String currentLat = object.getString("lat");
                                String currentLong = object.getString("long");
                                String currentRadius = object.getString("radius");
                                prevValue.setText("Current Values: \n\n Latitude : " + currentLat + " \n Longitude : " + currentLong + " \n Radius: " + currentRadius +" \n ");
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }
                    // setButton replaces the listeners from any earlier tap, so only the closures
                    // over this tap's edit fields are used.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Set", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String latitude = latEdit.getText().toString().trim();
                            String longitude = longEdit.getText().toString().trim();
                            // height is fixed at "0" and only goes through isNumeric along with
                            // the other three values.
                            String height = "0";
                            final String radius = radiusEdit.getText().toString().trim();
                            // Validation order: each empty field shows its own error and stops the
                            // checks. Next, a numeric radius over 1000 is rejected. Then all four
                            // values must pass isNumeric, or nothing is saved. Examples: radius
                            // 1500 gets the max-1000 error, radius 0 the zero error, and latitude
                            // 12.5a fails isNumeric, so nothing is saved.
                            if(latitude==null || latitude.length() == 0)
                            {
                                latEdit.setError("Latitude is required");
                            }

                            else if(longitude==null || longitude.length() == 0)
                            {
                                longEdit.setError("Longitude is required");
                            }

                            else if(radius==null || radius.length() == 0)
                            {
                                radiusEdit.setError("Radius is required");
                            }else
                            if(isNumeric(radius) && Double.parseDouble(radius) > 1000){
                                radiusEdit.setError("Radius can be up to max 1000m");
                            }else{
                                if(isNumeric(latitude) && isNumeric(longitude) &&  isNumeric(height) && isNumeric(radius)) {
                                    // This check runs only after isNumeric has passed. A radius
                                    // above 0 and up to 1000 then goes on to be saved.
                                    if(Double.parseDouble(radius) <= 0 && Double.parseDouble(radius) <= 0){
                                        radiusEdit.setError("Radius cannot be zero");
                                    }else{
                                        // Saving re-enables start/stop and stores the values in
                                        // settings with a validity time of 0. It then broadcasts
                                        // them as intent_set_geofence, which this fragment's
                                        // receiver also gets and uses to clear the breach label,
                                        // and writes them to the database under the shown address.
                                        geofenceExpired = false;
                                        ApplicationSettings applicationSettings = new ApplicationSettings(getContext());
                                        applicationSettings.setAppSetting(ApplicationSettings.STRING_GEOFENCE_LATITUDE, latitude);
                                        applicationSettings.setAppSetting(ApplicationSettings.STRING_GEOFENCE_LONGITUDE, longitude);
                                        applicationSettings.setAppSetting(ApplicationSettings.STRING_GEOFENCE_RADIUS, radius);
                                        applicationSettings.setAppSetting(ApplicationSettings.STRING_GEOFENCE_VALIDITY_TIME, 0l);
                                        Intent intent = new Intent("intent_set_geofence");
                                        intent.putExtra("latitude", latitude);
                                        intent.putExtra("longitude", longitude);
                                        intent.putExtra("radius", radius);
                                        intent.putExtra("validity", "0");
                                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                                        SmartDatabaseHandler smartDatabaseHandler = new SmartDatabaseHandler(getContext());
                                        try {
                                            smartDatabaseHandler.setGeofenceParameters(addressText.getText().toString(), latitude, longitude, radius, "0", "0");
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                        dialog.dismiss();
                                    }


                                }
                            }
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();
                }else{
                    Toast.makeText(getContext(), "SBM is disconnected", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void addonClickListenerOfSendLearnMode(){
    sendLearnMode.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // First step of learn mode. The progress dialog opens before checkIgnition goes out
            // and stays until the ignitionChecked or vinwritten branch, or onDisconnectedState,
            // cancels it. Touches outside the dialog do not close it.
            if(ApplicationSettings.WRITE_AFTER_AUTHORIZE) {
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage("Checking Ignition state");
                System.out.println("Clicked");
                Intent intent = new Intent("checkIgnition");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }else{
                Toast.makeText(getContext(), "SBM is disconnected", Toast.LENGTH_SHORT).show();
            }
        }
    });
    }

    private void addOnClickListenerOfSetBikeRssi(){
    setBikeRssi.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Offers two fixed thresholds, TIGHT -70 and DEFAULT -80. RELAXED -85 is only
            // recognized when setRssiTextOnUI reads a stored value back.
            if(ApplicationSettings.WRITE_AFTER_AUTHORIZE) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Set Locking Range")
                        .setPositiveButton("TIGHT", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                setRssi((long) -70);
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton("DEFAULT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setRssi((long) -80);
                        dialog.dismiss();
                    }
                });
                builder.setNeutralButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }else{
                Toast.makeText(getContext(), "SBM is disconnected", Toast.LENGTH_SHORT).show();
            }
        }
    });
    }

    /**
     * The database write comes before setRssiTextOnUI, which reads the value back and sets the
     * label and currentValue from it. If the write throws JSONException, the re-read puts the
     * previously stored value over the currentValue set just before. The same value goes out as a
     * Long extra on BikeRssiUpdated and is saved in settings.
     */
    private void setRssi(Long value) {
        Intent intent = new Intent("BikeRssiUpdated");
        intent.putExtra("value", value);
        SmartDatabaseHandler smartDatabaseHandler1 = new SmartDatabaseHandler(getActivity());
        try {
            smartDatabaseHandler1.setRssiParameters(deviceAddress, value.intValue());
        }catch (JSONException e){
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        currentValue = value;
        applicationSettings.setAppSetting(ApplicationSettings.STRING_RSSI_SMARTBIKE, value);
        setRssiTextOnUI();
    }

    private void setRssiTextOnUI(){
        // Maps the stored string to a label and a threshold. -85 gives RELAXED, -70 gives TIGHT,
        // and anything else gives DEFAULT with -80, including a missing, empty or unparsable
        // value. Example: a stored -75 parses fine but still becomes DEFAULT with -80.
        String stringValueRSSI = smartDatabaseHandler.getBikeRssiParameters(deviceAddress);
        Long value;
        if(stringValueRSSI != null && stringValueRSSI.length() > 0){
            try {
                value = Long.parseLong(stringValueRSSI);
                Log.d("setRSSIOnUI", "BIKE_RSSI_THRESHOLD_UPDATED");
                // value is a Long compared with int literals, which unboxes it, so the comparison
                // is numeric.
                if(value == -85){
                    rssiUIText.setText("RELAXED");
                    currentValue = -85;
                }else if(value == -70){
                    rssiUIText.setText("TIGHT");
                    currentValue = -70;
                }else{
                    rssiUIText.setText("DEFAULT");
                    currentValue = -80;
                }
            }catch (Exception e){
                e.printStackTrace();
                rssiUIText.setText("DEFAULT");
                currentValue = -80;
            }
        } else {
            rssiUIText.setText("DEFAULT");
            currentValue = -80;
        }
    }

    private void addOnClickListenerOfBikeLocation(){
        //locMetrics And NavigateToMaps
        bikeLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String latitude = "";
                String longitude = "";
                String locMetrics = smartDatabaseHandler.getBikeLocation(deviceAddress);
                try {
                    if (locMetrics != null && locMetrics.length() > 0) {
                        System.out.println("locMetrics " + locMetrics.length());
                        JSONObject object = new JSONObject(locMetrics);
                        System.out.println(object);
                        latitude = object.getString("lat");
                        longitude = object.getString("long");
                        String time = object.getString("timestamp");
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd,yyyy hh:mm a");
                        long timestamp = Long.parseLong(time);
                        String date = simpleDateFormat.format(new Date(timestamp));
                        LastKnownLocationTime.setText(date);
                    }else{
                        Intent intent = new Intent("lastknownlocationbikestopped");
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                        return;
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                System.out.println(latitude + " , " + longitude + " GoogleMaps-location");
                // Example: lat 12.5 and long 77.6 give geo:12.5,77.6?q=12.5,77.6&z=21, a pin at
                // those coordinates at zoom 21.
                Uri gmmIntentUri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" +
                        latitude + "," + longitude + "&z=21");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);

            }
        });
    }

    /**
     * Posted for 90 seconds only on the fromEnterSBMFragment path. The outer catch keeps any
     * exception from the cast or the broadcast out of the main looper.
     */
    private Runnable TIMEOUT = new Runnable() {
        @Override public void run() {
            try {
                Log.d("ExecutedTimer3", "beforeTimeout");
                // Forces a disconnect only when the tag is connected but still not authorized.
                // isForceDisconnectInProgress is set on the activity before the forcedisconnect
                // broadcast goes out. getActivity is null once the fragment is detached, and then
                // only the flag is skipped.
                if(ApplicationSettings.TAG_CONNECTED && !ApplicationSettings.WRITE_AFTER_AUTHORIZE) {
                    Log.d("ExecutedTimer4", "TimeoutStarted");
                    Intent intent = new Intent("forcedisconnect");
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).isForceDisconnectInProgress = true;
                    }
                    intent.putExtra("timeout_disconnect", true);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs 40 seconds after connected_sbm. It does nothing once RSSI has been seen or
     * authorization is gone. Otherwise, while a context exists, it offers Disconnect, which calls
     * MainActivity.forceDisconnect, or Cancel.
     */
    private Runnable TIMEOUT_RSSI = new Runnable() {
        @Override public void run() {
            try {
                if(ApplicationSettings.WRITE_AFTER_AUTHORIZE && !rssiStarted) {
                    if (getContext() != null) {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setMessage("Error: We recommend to disconnect the tag and connect again.")
                                    .setPositiveButton("Disconnect", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            ((MainActivity) getActivity()).forceDisconnect("Disconnecting");
                                        }
                                    });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    };


    /**
     * Null gives false. The pattern allows an optional leading minus, digits and an optional
     * fraction, so -3.5 and 1000 match, while +1, .5, 1e3, 1,000 and empty text do not.
     */
    public boolean isNumeric(String strNum) {
        if (strNum == null) {
            return false;
        }
        return pattern.matcher(strNum).matches();
    }

}
