/*
 * Keeps a single BLE link and all its state on the main thread. The local-broadcast receiver, the
 * Handler runnables and the GATT callbacks, which post their work to the same Handler, read and
 * write bluetoothGatt, sbmAddress, commandCharacteristic and the static ApplicationSettings flags
 * there. Every callback runnable first checks that its gatt is still the current one, so a closed
 * link cannot change state. Where a link ends (request, loss, a module without the service,
 * destroy) closeGatt and resetLinkState run together. Bike state answers become started or stopped
 * broadcasts, a stored parked location and a cloud record.
 */
package com.cyvitix.smartBike;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

/**
 * Foreground service that owns the BLE scan (BtDeviceScan) and the GATT link to the chosen bike
 * module. It runs until stopped. Screens talk to it only through local broadcasts; SmartBikeList
 * binds to it through LocalBinder.
 *
 * Link flow: connect_sbm connects; once connected, sbmInitiallyConnected goes out and the services
 * are discovered; status notifications are enabled and the login user is sent to authorise. The
 * module's 0x81 0x00 answer sets WRITE_AFTER_AUTHORIZE and sends connected_sbm, after which the RSSI
 * is read periodically (BikeRssi). Commands from the screens are written to the command
 * characteristic and their answers come back as status notifications.
 */
public class TagLinkService extends Service {

    private static final String TAG = "TagLinkService";
    private static final String CHANNEL_ID = "TagLinkServiceChannel";
    private static final int NOTIFICATION_ID = 1;

    private static final UUID SBM_SERVICE = Constants.Service_UUID.getUuid();
    /**
     * Commands are written to this characteristic.
     */
    private static final UUID COMMAND_CHARACTERISTIC = UUID.fromString("0000b80e-0000-1000-8000-00805f9b34fb");
    /**
     * The module's answers arrive on this characteristic as notifications.
     */
    private static final UUID STATUS_CHARACTERISTIC = UUID.fromString("0000b80f-0000-1000-8000-00805f9b34fb");
    /**
     * The standard client characteristic configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it turns notifications on.
     */
    private static final UUID CLIENT_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Command opcodes; the module answers each with the opcode plus 0x80 as the first status byte.
     */
    private static final int OP_AUTHORISE = 0x01;
    private static final int OP_START_STOP = 0x02;
    private static final int OP_CHECK_IGNITION = 0x03;
    private static final int OP_LEARN_MODE = 0x04;
    /**
     * handleStatus subtracts this from the first status byte. For example 0x82 − 0x80 = 0x02
     * selects OP_START_STOP.
     */
    private static final int ANSWER = 0x80;

    /**
     * With no advertisement from any device for this long, the Bluetooth toggle warning is shown.
     */
    private static final long ADV_TIMEOUT_MS = 30000;
    /**
     * Delay between RSSI reads while the link is authorised.
     */
    private static final long RSSI_INTERVAL_MS = 2000;

    private final IBinder binder = new LocalBinder();
    /**
     * Bound to the main looper. GATT callbacks post here, so link state is touched on a single
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ApplicationSettings applicationSettings;
    private LocalBroadcastManager broadcastManager;
    private BtDeviceScan btDeviceScan;

    /**
     * The link to the bike. Callbacks from any other BluetoothGatt (a closed one) are ignored.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Also used as the geofence request id in addGeofence.
     */
    private String sbmAddress;
    /**
     * Set during service discovery. While it is null, writeCommand refuses every command.
     */
    private BluetoothGattCharacteristic commandCharacteristic;

    /**
     * Last state code the bike reported and last RSSI read on this link; -1 and 0 until known.
     */
    private int bikeState = -1;
    private int lastRssi = 0;

    /**
     * Records that the warning was shown, so the hide broadcast goes out once per silence and not
     * on every advertisement.
     */
    private boolean advWarningShown = false;

    /**
     * Gives clients in the same process the service instance directly.
     */
    public class LocalBinder extends Binder {
        public TagLinkService getService() {
            return TagLinkService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        applicationSettings = new ApplicationSettings(this);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        createNotificationChannel();
        // On Android 8 and later the notification needs its channel, so createNotificationChannel
        // must run first.
        startForeground(NOTIFICATION_ID, buildNotification());

        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.TO_START_SCANNER);
        filter.addAction(Constants.ADV_CHECK);
        filter.addAction(Constants.CONNECT_SBM);
        filter.addAction(Constants.FORCE_DISCONNECT);
        filter.addAction(Constants.BIKE_START_STOP_STATUS);
        filter.addAction(Constants.CHECK_IGNITION);
        filter.addAction(Constants.SEND_LEARN_MODE);
        filter.addAction(Constants.SET_GEOFENCE);
        // Registered before scanning starts, so advertisement checks from the new scan are not
        // missed.
        broadcastManager.registerReceiver(mMessageReceiver, filter);
        // The parked location stored on a stop is the phone's last known one.
        new LocationService(this).startLocationUpdate();

        btDeviceScan = new BtDeviceScan(this);
        btDeviceScan.startBleScan();
        // Starts the 30-second watch at creation, so the warning appears if nothing is seen after
        // startup.
        handler.postDelayed(advTimeout, ADV_TIMEOUT_MS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after killing it. The recreation runs onCreate
        // again, which restarts scanning and the watch.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Unregistering first stops new broadcasts from starting work while the service shuts
        // down.
        broadcastManager.unregisterReceiver(mMessageReceiver);
        // Drops advTimeout, readRssi and any GATT callback runnables still queued, so none of them
        // runs after destruction.
        handler.removeCallbacksAndMessages(null);
        btDeviceScan.stopBluetoothServices();
        btDeviceScan.mHandlerThread.quitSafely();
        closeGatt();
        resetLinkState();
        stopForeground(true);
        super.onDestroy();
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android 8 on; older versions use the builder's
        // channel id without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Bike connection",
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    private Notification buildNotification() {
        Intent openApp = new Intent(this, MainActivity.class);
        // The intent is never filled in, so it can be immutable, which Android 12 and later
        // require to be stated.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openApp, PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Looking after your bike's connection")
                .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }

    /**
     * Each action is tested separately. An intent has a single action, so one branch at most runs
     * per broadcast.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constants.TO_START_SCANNER.equals(action)) {
                btDeviceScan.startBleScan();
            }
            if (Constants.ADV_CHECK.equals(action)) {
                onAdvertisementSeen();
            }
            if (Constants.CONNECT_SBM.equals(action)) {
                connect(intent.getStringExtra("sbmTag"));
            }
            if (Constants.FORCE_DISCONNECT.equals(action)) {
                forceDisconnect(intent.hasExtra("timeout_disconnect"));
            }
            if (Constants.BIKE_START_STOP_STATUS.equals(action)) {
                // value 1 starts the bike and 0 stops it.
                int value = intent.getIntExtra("value", -1);
                if (value == 0 || value == 1) {
                    // Example: value 1 writes {0x02, 0x01}. The answer comes back later through
                    // handleStatus as OP_START_STOP.
                    if (!writeCommand(new byte[]{OP_START_STOP, (byte) value})) {
                        // Nothing will answer, so the button must not stay blocked.
                        ApplicationSettings.START_STOP_BUTTON_CLICKABLE = true;
                    }
                }
            }
            if (Constants.CHECK_IGNITION.equals(action)) {
                // Writes {0x03}. If it cannot be sent, IGNITION_CHECKED with "failed" tells the
                // screen at once.
                if (!writeCommand(new byte[]{OP_CHECK_IGNITION})) {
                    Intent checked = new Intent(Constants.IGNITION_CHECKED);
                    checked.putExtra("failed", true);
                    broadcastManager.sendBroadcast(checked);
                }
            }
            if (Constants.SEND_LEARN_MODE.equals(action)) {
                // Only the string "1" triggers the write; any other value, or no extra, does
                // nothing.
                if ("1".equals(intent.getStringExtra(Constants.LEARN_WRITE))) {
                    if (!writeCommand(new byte[]{OP_LEARN_MODE})) {
                        Intent written = new Intent(Constants.VIN_WRITTEN);
                        written.putExtra("failed_VIN", true);
                        broadcastManager.sendBroadcast(written);
                    }
                }
            }
            if (Constants.SET_GEOFENCE.equals(action)) {
                addGeofence(intent.getStringExtra("latitude"), intent.getStringExtra("longitude"), intent.getStringExtra("radius"));
            }
        }
    };

    /**
     * Registers the bike's geofence with Play services, which reports entering and leaving it to
     * GeofenceBroadcastReceiver. A refusal (no Play services, a bad value) is only logged.
     */
    private void addGeofence(String latitude, String longitude, String radius) {
        try {
            // Text that is not a number makes the parse methods throw NumberFormatException. That
            // is a subclass of IllegalArgumentException, so it lands in the catch below.
            Geofence geofence = new Geofence.Builder()
                    .setRequestId(sbmAddress)
                    .setCircularRegion(Double.parseDouble(latitude), Double.parseDouble(longitude), Float.parseFloat(radius))
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build();
            GeofencingRequest request = new GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                    .addGeofence(geofence)
                    .build();
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
            // registration. It is mutable because Play services adds the geofencing event to it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, GeofenceBroadcastReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            LocationServices.getGeofencingClient(this).addGeofences(request, pendingIntent)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e(TAG, "geofence not registered: " + e);
                        }
                    });
        } catch (IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "geofence: " + e);
        }
    }

    /**
     * Any advertisement restarts the 30-second watch and takes down a warning already shown.
     */
    private void onAdvertisementSeen() {
        // Removing before posting keeps at most one timeout pending.
        handler.removeCallbacks(advTimeout);
        handler.postDelayed(advTimeout, ADV_TIMEOUT_MS);
        if (advWarningShown) {
            advWarningShown = false;
            sendBluetoothToggleWarning(false);
        }
    }

    /**
     * Does not repost itself, so one warning is sent per period of silence until
     * onAdvertisementSeen restarts the watch.
     */
    private final Runnable advTimeout = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "no advertisement in " + ADV_TIMEOUT_MS + " ms");
            advWarningShown = true;
            sendBluetoothToggleWarning(true);
        }
    };

    private void sendBluetoothToggleWarning(boolean show) {
        Intent intent = new Intent(Constants.TOGGLE_BLUETOOTH_WARNING);
        intent.putExtra("hideOrShow", show);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * A request for the bike already linked or being linked is ignored; a request for another
     * bike drops the current link first.
     */
    private void connect(String address) {
        Log.d(TAG, "connect " + address);
        // A missing or empty address is ignored without any broadcast.
        if (address == null || address.isEmpty()) {
            return;
        }
        if (bluetoothGatt != null) {
            // bluetoothGatt is set as soon as connectGatt returns, so a link still connecting also
            // counts as already linked.
            if (address.equals(sbmAddress)) {
                return;
            }
            closeGatt();
            resetLinkState();
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address, and the catch
        // below clears both fields.
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        try {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            sbmAddress = address;
            // autoConnect false makes a direct connection attempt. This runs on the main thread,
            // and callbacks are posted to the same thread, so bluetoothGatt is assigned before any
            // callback compares against it.
            bluetoothGatt = device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } catch (IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "connect: " + e);
            sbmAddress = null;
            bluetoothGatt = null;
        }
    }

    /**
     * Disconnects on request (forcedisconnect), forgets the persisted bike and answers with
     * forcedisconnectedsbm, passing on timeout_disconnect. A time-out first announces disconnectsbm,
     * as a lost link does, for the bike screen that stays.
     */
    private void forceDisconnect(boolean timeout) {
        Log.d(TAG, "forceDisconnect timeout=" + timeout);
        closeGatt();
        resetLinkState();
        // Both stored values are set to empty strings.
        applicationSettings.setAppSetting(ApplicationSettings.PERSIST_SBM, "");
        applicationSettings.setAppSetting(ApplicationSettings.BARCODE_ID_PERSIST, "");
        Intent intent = new Intent(Constants.FORCE_DISCONNECTED_SBM);
        if (timeout) {
            // On a time-out, DISCONNECT_SBM goes out before FORCE_DISCONNECTED_SBM, so listeners
            // see the lost-link state first.
            broadcastManager.sendBroadcast(new Intent(Constants.DISCONNECT_SBM));
            intent.putExtra("timeout_disconnect", true);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The field is cleared first, so the disconnect callback of this link counts as stale.
     */
    private void closeGatt() {
        // Stops RSSI polling before the link goes away.
        handler.removeCallbacks(readRssi);
        BluetoothGatt gatt = bluetoothGatt;
        bluetoothGatt = null;
        if (gatt != null) {
            try {
                gatt.disconnect();
                gatt.close();
            } catch (SecurityException e) {
                Log.e(TAG, "close: " + e);
            }
        }
    }

    private void resetLinkState() {
        sbmAddress = null;
        commandCharacteristic = null;
        bikeState = -1;
        lastRssi = 0;
        // These static flags are read by the screens. They return to not-connected, not-authorised
        // and button-disabled until the next authorisation.
        ApplicationSettings.TAG_CONNECTED = false;
        ApplicationSettings.WRITE_AFTER_AUTHORIZE = false;
        ApplicationSettings.CONNECTED_DEVICE_ADDRESS = "";
        ApplicationSettings.START_STOP_BUTTON_CLICKABLE = false;
    }

    private boolean writeCommand(byte[] value) {
        // Both must exist, which means services were discovered on the current link.
        if (bluetoothGatt == null || commandCharacteristic == null) {
            Log.d(TAG, "no link for command " + Utils.convertByteArraytoString(value));
            return false;
        }
        try {
            commandCharacteristic.setValue(value);
            commandCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            // Returns false if the stack refuses the write, for example while another GATT
            // operation is still pending. Callers treat false as a failure and report it.
            return bluetoothGatt.writeCharacteristic(commandCharacteristic);
        } catch (SecurityException e) {
            Log.e(TAG, "write: " + e);
            return false;
        }
    }

    /**
     * The command is the opcode followed by the user id as ASCII. Example: user id "ab" gives
     * {0x01, 0x61, 0x62}.
     */
    private void authorise() {
        String userId = applicationSettings.getAppSettingString(ApplicationSettings.LOGIN_USER_ID);
        byte[] user = userId.getBytes(StandardCharsets.US_ASCII);
        byte[] command = new byte[user.length + 1];
        command[0] = OP_AUTHORISE;
        System.arraycopy(user, 0, command, 1, user.length);
        if (!writeCommand(command)) {
            // The screen's 90-second timeout ends a link that is never authorised.
            Log.d(TAG, "authorise not sent");
        }
    }

    private final Runnable readRssi = new Runnable() {
        @Override
        public void run() {
            // The loop stops itself once the link is gone or the authorised flag is cleared,
            // because it reposts only inside this check.
            if (bluetoothGatt != null && ApplicationSettings.WRITE_AFTER_AUTHORIZE) {
                try {
                    bluetoothGatt.readRemoteRssi();
                } catch (SecurityException e) {
                    Log.e(TAG, "rssi: " + e);
                }
                handler.postDelayed(this, RSSI_INTERVAL_MS);
            }
        }
    };

    /**
     * Callbacks arrive on a Bluetooth thread; each is handed to the main thread, where all link
     * state is kept.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            Log.d(TAG, "connection state " + newState + " status " + status);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Callbacks from a link that was closed or replaced are dropped here.
                    if (gatt != bluetoothGatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        onLinkConnected(gatt);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        onLinkLost();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The discovery status is not checked. enableStatusNotifications drops the
                    // link if the service is not found.
                    if (gatt == bluetoothGatt) {
                        enableStatusNotifications(gatt);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            // The descriptor UUID is read on the Bluetooth thread, before posting.
            final boolean isClientConfig = CLIENT_CONFIG_DESCRIPTOR.equals(descriptor.getUuid());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The write status is only logged; authorisation is sent either way.
                    if (gatt == bluetoothGatt && isClientConfig) {
                        Log.d(TAG, "notifications enabled, status " + status);
                        authorise();
                    }
                }
            });
        }

        // Newer Android versions deliver the value as a separate argument.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            onStatusNotification(gatt, characteristic, value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Older versions deliver only the characteristic, so the value is read from it.
            onStatusNotification(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, int status) {
            // Failed reads are dropped without posting anything.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // sbmAddress is checked as well, since resetLinkState may have cleared it
                    // before this runnable runs.
                    if (gatt == bluetoothGatt && sbmAddress != null) {
                        lastRssi = rssi;
                        Intent intent = new Intent(Constants.BIKE_RSSI);
                        intent.putExtra("mac", sbmAddress);
                        intent.putExtra("rssi", rssi);
                        broadcastManager.sendBroadcast(intent);
                    }
                }
            });
        }

        private void onStatusNotification(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (!STATUS_CHARACTERISTIC.equals(characteristic.getUuid()) || value == null) {
                return;
            }
            // Copied so later notifications cannot change the bytes before the main thread handles
            // them.
            final byte[] status = Arrays.copyOf(value, value.length);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == bluetoothGatt) {
                        handleStatus(status);
                    }
                }
            });
        }
    };

    private void onLinkConnected(BluetoothGatt gatt) {
        ApplicationSettings.TAG_CONNECTED = true;
        broadcastManager.sendBroadcast(new Intent(Constants.SBM_INITIALLY_CONNECTED));
        try {
            gatt.discoverServices();
        } catch (SecurityException e) {
            Log.e(TAG, "discover: " + e);
        }
    }

    /**
     * The link dropped without being asked to: the screens go back to the disconnected state.
     */
    private void onLinkLost() {
        Log.d(TAG, "link lost " + sbmAddress);
        closeGatt();
        resetLinkState();
        broadcastManager.sendBroadcast(new Intent(Constants.DISCONNECT_SBM));
    }

    /**
     * A module without the bike service, or without its characteristics, is not a bike module;
     * the link is dropped.
     */
    private void enableStatusNotifications(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(SBM_SERVICE);
        BluetoothGattCharacteristic status = service == null ? null : service.getCharacteristic(STATUS_CHARACTERISTIC);
        // Both characteristics must exist; if either is missing, the link is dropped below.
        commandCharacteristic = service == null ? null : service.getCharacteristic(COMMAND_CHARACTERISTIC);
        if (status == null || commandCharacteristic == null) {
            Log.d(TAG, "bike service not found on " + sbmAddress);
            onLinkLost();
            return;
        }
        try {
            gatt.setCharacteristicNotification(status, true);
            BluetoothGattDescriptor descriptor = status.getDescriptor(CLIENT_CONFIG_DESCRIPTOR);
            // Without the descriptor no onDescriptorWrite will follow, so authorisation is sent at
            // once.
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Authorisation follows when onDescriptorWrite reports this write.
                gatt.writeDescriptor(descriptor);
            } else {
                authorise();
            }
        } catch (SecurityException e) {
            Log.e(TAG, "notify: " + e);
        }
    }

    /**
     * First byte: the answered opcode plus 0x80; the rest is that answer's data.
     */
    private void handleStatus(byte[] status) {
        Log.d(TAG, "status " + Utils.convertByteArraytoString(status));
        if (status.length == 0) {
            return;
        }
        // The second byte read as unsigned, or -1 when absent. Example: {0x82, 0x01} gives opcode
        // 2 and code 1, which reaches onBikeState(1).
        int code = status.length > 1 ? status[1] & 0xFF : -1;
        // A first byte below 0x80 gives a negative opcode and falls to default.
        switch ((status[0] & 0xFF) - ANSWER) {
            case OP_AUTHORISE:
                if (code == 0x00) {
                    // Bytes from index 2 on are the firmware text. A two-byte answer gives an
                    // empty string.
                    onAuthorised(new String(status, 2, status.length - 2, StandardCharsets.US_ASCII));
                } else {
                    Log.d(TAG, "authorisation refused");
                }
                break;
            case OP_START_STOP:
                // An answer without a state byte is ignored.
                if (code != -1) {
                    onBikeState(code);
                }
                break;
            case OP_CHECK_IGNITION: {
                Intent intent = new Intent(Constants.IGNITION_CHECKED);
                // Code 1 means ignition on and 0 means off, with no extra. Any other code,
                // including -1 for a missing byte, is reported as failed.
                if (code == 0x01) {
                    intent.putExtra("IgnitionOn", true);
                } else if (code != 0x00) {
                    intent.putExtra("failed", true);
                }
                broadcastManager.sendBroadcast(intent);
                break;
            }
            case OP_LEARN_MODE: {
                Intent intent = new Intent(Constants.VIN_WRITTEN);
                // Only code 0 counts as success; -1 and other codes set failed_VIN.
                if (code != 0x00) {
                    intent.putExtra("failed_VIN", true);
                }
                broadcastManager.sendBroadcast(intent);
                break;
            }
            default:
                break;
        }
    }

    private void onAuthorised(String firmwareVersion) {
        Log.d(TAG, "authorised, firmware " + firmwareVersion);
        // Must be set before readRssi is posted, because readRssi stops as soon as it sees this
        // flag false.
        ApplicationSettings.WRITE_AFTER_AUTHORIZE = true;
        ApplicationSettings.CONNECTED_DEVICE_ADDRESS = sbmAddress;
        applicationSettings.setAppSetting(Constants.FIRMWARE_VERSION, firmwareVersion);
        ApplicationSettings.START_STOP_BUTTON_CLICKABLE = true;
        broadcastManager.sendBroadcast(new Intent(Constants.CONNECTED_SBM));
        // Removing first keeps a second authorisation from starting two polling loops.
        handler.removeCallbacks(readRssi);
        handler.post(readRssi);
    }

    /**
     * State codes 1 (unlocked), 2 and 4 mean started; 0, 3 and 5 (locks at ignition off) mean
     * stopped. A stop stores where the phone is as the bike's parked location. Every state goes to
     * the IoT hub as a record.
     */
    private void onBikeState(int state) {
        // Any start/stop answer re-enables the button, including an unknown code.
        ApplicationSettings.START_STOP_BUTTON_CLICKABLE = true;
        String action;
        if (state == 1 || state == 2 || state == 4) {
            action = Constants.BIKE_STARTED;
        } else if (state == 0 || state == 3 || state == 5) {
            action = Constants.BIKE_STOPPED;
        } else {
            Log.d(TAG, "unknown bike state " + state);
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra("address", sbmAddress);
        intent.putExtra("value", state);
        broadcastManager.sendBroadcast(intent);
        String parkedLocation = "";
        if (Constants.BIKE_STOPPED.equals(action)) {
            parkedLocation = storeParkedLocation();
        }
        // Sends the state held before this answer, which is -1 for the first answer on a new link.
        uploadBikeState(bikeState, state, parkedLocation);
        // Updated only after the upload, so the record carries both the old and the new state.
        bikeState = state;
    }

    /**
     * Returns the stored location as JSON text, or "" when the phone's location is not known.
     */
    private String storeParkedLocation() {
        // Taken from the shared static fields, not from a fresh location request.
        String latitude = ApplicationSettings.LAST_KNOWN_LATITUDE;
        String longitude = ApplicationSettings.LAST_KNOWN_LONGITUDE;
        if (latitude == null || latitude.isEmpty() || longitude == null || longitude.isEmpty()) {
            Log.d(TAG, "no location to store");
            return "";
        }
        try {
            JSONObject location = new JSONObject();
            location.put("lat", latitude);
            location.put("long", longitude);
            // Milliseconds, as ShowSBMDetailsFragment formats it.
            location.put("timestamp", String.valueOf(System.currentTimeMillis()));
            // The same JSON text is stored for the bike and returned for the cloud record.
            new SmartDatabaseHandler(this).updateBikeLocationData(sbmAddress, location.toString());
            broadcastManager.sendBroadcast(new Intent(Constants.LAST_KNOWN_LOCATION_TIMESTAMP));
            return location.toString();
        } catch (JSONException e) {
            Log.e(TAG, "location: " + e);
            return "";
        }
    }

    /**
     * Posts one SBMData record off the main thread; CloudInterface keeps it for a later retry when
     * the hub cannot be reached.
     */
    private void uploadBikeState(int previousState, int currentState, String parkedLocation) {
        final JSONObject message = new JSONObject();
        try {
            JSONObject locData = new JSONObject();
            locData.put(Constants.KEY_LATITUDE, ApplicationSettings.LAST_KNOWN_LATITUDE);
            locData.put(Constants.KEY_LONGITUDE, ApplicationSettings.LAST_KNOWN_LONGITUDE);
            locData.put(Constants.KEY_ACCURACY, ApplicationSettings.LAST_KNOWN_ACCURACY);
            locData.put(Constants.KEY_PROVIDER, ApplicationSettings.LAST_KNOWN_PROVIDER);
            locData.put(Constants.KEY_LOCATION_TS, ApplicationSettings.LAST_KNOWN_LOC_TIMESTAMP);

            JSONObject sbmData = new JSONObject();
            sbmData.put(Constants.KEY_NODE_ID, sbmAddress);
            sbmData.put(com.cyvitix.gateway_library.constants.Constants.KEY_SBM_PREVIOUS_STATE, previousState);
            sbmData.put(com.cyvitix.gateway_library.constants.Constants.KEY_SBM_CURRENT_STATE, currentState);
            sbmData.put(Constants.KEY_NODE_TIMESTAMP, Utils.getUtcDatetimeAsString());
            sbmData.put(Constants.KEY_NODE_SIGNAL_STRENGTH, lastRssi);
            sbmData.put(com.cyvitix.gateway_library.constants.Constants.KEY_LAST_PARKED_LOCATION, parkedLocation);
            sbmData.put(Constants.KEY_LOCATION_DATA_HEADER, locData);

            message.put(Constants.KEY_GATEWAY_ID, ApplicationSettings.getSharedPref(this, Constants.GATEWAY_ID_LABEL));
            // Seconds, while the parked-location timestamp is in milliseconds.
            message.put(Constants.KEY_UNIX_TIMESTAMP, System.currentTimeMillis() / 1000L);
            message.put(com.cyvitix.gateway_library.constants.Constants.KEY_SBM_DATA_HEADER, sbmData);
        } catch (JSONException e) {
            Log.e(TAG, "record: " + e);
            return;
        }
        // The application context is used because the task can outlive the service.
        final Context context = getApplicationContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The post is synchronous, so it runs on a pool thread rather than the main
                // thread.
                new CloudInterface(context).postSynchronousToCloud(Collections.singletonList(message));
            }
        });
    }
}
