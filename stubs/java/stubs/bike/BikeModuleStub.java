/*
 * Stand-in for a SmartBike bike module (SBM), the BLE device on the bike, which is not available
 * here. It plays the module through Robolectric's Bluetooth shadows: its advertisements reach the
 * scans the app registered with the phone's BluetoothLeScanner (BtDeviceScan's PendingIntent, or a
 * ScanCallback), it accepts the GATT connection the app opens with connectGatt, serves the bike
 * service 0000b80d (command characteristic 0000b80e, write; status characteristic 0000b80f,
 * notify and read, with its client configuration descriptor 00002902) and answers the commands
 * written to it from its own state:
 *   0x01 authorise + user id in ASCII -> 0x81 0x00 + firmware in ASCII, then 0x82 + state code;
 *                                        0x81 0x01 when the user is not one of the module's users
 *   0x02 start (0x01) / stop (0x00)   -> 0x82 + new state code
 *   0x03 check ignition               -> 0x83 + 0x01 on | 0x00 off | 0xFF cannot be read
 *   0x04 learn mode                   -> 0x84 + 0x00 written | 0x01 failed (needs the ignition on)
 * Commands other than authorise are ignored on a link that is not authorised. When the ignition
 * changes, the module reports its new state by itself (0x82 + state code).
 * State codes: 0 stopped, 1 unlocked, 2 started, 3 stopped at ignition off, 4 started by the
 * ignition, 5 locks at ignition off. Start gives 2 with the ignition on and 1 with it off; stop
 * gives 5 with the ignition on and 0 with it off; the ignition going on makes 1 into 4, going off
 * makes 5 into 3 and 2 or 4 into 1.
 * Everything runs on the main looper, where Robolectric runs the app.
 */
package stubs.bike;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BikeModuleStub {
    public static final UUID SERVICE = UUID.fromString("0000b80d-0000-1000-8000-00805f9b34fb");
    public static final UUID COMMAND = UUID.fromString("0000b80e-0000-1000-8000-00805f9b34fb");
    public static final UUID STATUS = UUID.fromString("0000b80f-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final int STOPPED = 0;
    public static final int UNLOCKED = 1;
    public static final int STARTED = 2;
    public static final int STOPPED_AT_IGNITION_OFF = 3;
    public static final int STARTED_BY_IGNITION = 4;
    public static final int LOCKS_AT_IGNITION_OFF = 5;

    /** Time between two advertisements. */
    public static final long ADVERTISING_INTERVAL_MS = 1000;

    private static final byte OP_AUTHORISE = 0x01;
    private static final byte OP_START_STOP = 0x02;
    private static final byte OP_CHECK_IGNITION = 0x03;
    private static final byte OP_LEARN_MODE = 0x04;
    private static final int ANSWER = 0x80;

    /** Flags (LE general discoverable, no BR/EDR) and the complete list of 16-bit service UUIDs: b80d. */
    private static final byte[] ADVERTISING_DATA = {0x02, 0x01, 0x06, 0x03, 0x03, 0x0d, (byte) 0xb8};

    private final Context context;
    private final String mac;
    private final String firmware;
    private final Set<String> userIds;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;

    private boolean advertising;
    private int rssi = -55;
    private int state = STOPPED;
    /** null while the ignition cannot be read. */
    private Boolean ignition = false;
    private boolean learnModeWritten;

    /** Connections the app asked for that are not made yet. */
    private final List<BluetoothGatt> pending = new ArrayList<>();
    private Link link;

    /** One GATT connection to the module, as the app holds it. */
    private final class Link {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic status;
        boolean notifying;
        String user;

        Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic status) {
            this.gatt = gatt;
            this.shadow = shadowOf(gatt);
            this.app = app;
            this.status = status;
        }

        boolean alive() {
            return shadow.isConnected() && !shadow.isClosed();
        }
    }

    /**
     * A module with this Bluetooth address and firmware version that accepts the given login user
     * ids. It neither advertises nor accepts connections until advertise().
     */
    public BikeModuleStub(Context context, String mac, String firmware, String... userIds) {
        this.context = context.getApplicationContext();
        this.mac = mac;
        this.firmware = firmware;
        this.userIds = new HashSet<>(Arrays.asList(userIds));
        device = adapter().getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    public String mac() {
        return mac;
    }

    /** Starts advertising (at once, then every ADVERTISING_INTERVAL_MS) and accepting a connection. */
    public void advertise() {
        if (advertising) {
            return;
        }
        advertising = true;
        handler.post(advertisement);
        handler.post(this::acceptPending);
    }

    /** Stops advertising; a connection asked for from now on waits until the module advertises again. */
    public void stopAdvertising() {
        advertising = false;
        handler.removeCallbacks(advertisement);
    }

    /** The link drops as when the bike goes out of range; the app is told it is disconnected. */
    public void dropLink() {
        Link l = link;
        link = null;
        if (l != null && l.alive()) {
            l.shadow.notifyDisconnection(mac);
        }
    }

    /** The signal strength the phone measures, in scan results and RSSI reads. */
    public void rssi(int dBm) {
        rssi = dBm;
        if (link != null) {
            link.shadow.setRssi(dBm);
        }
    }

    /** Turns the bike's ignition on or off. */
    public void ignition(boolean on) {
        ignition = on;
        int next = state;
        if (on && state == UNLOCKED) {
            next = STARTED_BY_IGNITION;
        } else if (!on && state == LOCKS_AT_IGNITION_OFF) {
            next = STOPPED_AT_IGNITION_OFF;
        } else if (!on && (state == STARTED || state == STARTED_BY_IGNITION)) {
            next = UNLOCKED;
        }
        if (next != state) {
            state = next;
            if (link != null && link.user != null) {
                answer(new byte[]{(byte) (OP_START_STOP | ANSWER), (byte) state});
            }
        }
    }

    /** From now on the ignition cannot be read, until ignition(on) is called. */
    public void ignitionUnreadable() {
        ignition = null;
    }

    /** The module's state code. */
    public int state() {
        return state;
    }

    /** Whether a learn mode was written since the module was made. */
    public boolean learnModeWritten() {
        return learnModeWritten;
    }

    /** Whether the app holds a GATT connection to the module. */
    public boolean isConnected() {
        return link != null && link.alive();
    }

    /** The user authorised on the current connection, or null. */
    public String authorisedUser() {
        return isConnected() ? link.user : null;
    }

    // ---- advertising ----

    private final Runnable advertisement = new Runnable() {
        @Override
        public void run() {
            if (!advertising) {
                return;
            }
            deliverScanResult();
            handler.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    /** Hands one advertisement to each scan the phone runs whose filters it passes. */
    private void deliverScanResult() {
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ADVERTISING_DATA), rssi,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner shadowScanner = shadowOf(scanner);
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowScanner.getActiveScans())) {
            if (!passes(scan.scanFilters(), result)) {
                continue;
            }
            if (scan.pendingIntent() != null) {
                ArrayList<ScanResult> results = new ArrayList<>();
                results.add(result);
                Intent fillIn = new Intent();
                fillIn.putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                fillIn.putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results);
                try {
                    scan.pendingIntent().send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    // the app cancelled it; the phone would stop delivering too
                }
            } else if (scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    private static boolean passes(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    // ---- connection ----

    /** connectGatt was called on this module's device: the connection is made while it advertises. */
    private void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.setGattCallback(new Radio(gatt, shadow.getGattCallback()));
        pending.add(gatt);
        handler.post(this::acceptPending);
    }

    private void acceptPending() {
        if (!advertising || isConnected()) {
            return;
        }
        while (!pending.isEmpty()) {
            BluetoothGatt gatt = pending.remove(0);
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            if (shadow.isClosed()) {
                continue;
            }
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(COMMAND,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            BluetoothGattCharacteristic status = new BluetoothGattCharacteristic(STATUS,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            status.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(command);
            service.addCharacteristic(status);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(status);
            shadow.setRssi(rssi);
            link = new Link(gatt, ((Radio) shadow.getGattCallback()).app, status);
            shadow.notifyConnection(mac);
            return;
        }
    }

    /**
     * Sits between the phone's Bluetooth stack (the shadow) and the app's callback: passes every
     * callback on, and hands what the app wrote to the module.
     */
    private final class Radio extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;

        Radio(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        private boolean isLink() {
            return link != null && link.gatt == gatt;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && isLink()) {
                link = null;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (isLink() && CLIENT_CONFIG.equals(descriptor.getUuid())
                    && STATUS.equals(descriptor.getCharacteristic().getUuid())) {
                link.notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            app.onCharacteristicWrite(g, characteristic, status);
            if (isLink() && COMMAND.equals(characteristic.getUuid()) && value != null && value.length > 0) {
                final Link l = link;
                final byte[] command = value.clone();
                handler.post(() -> onCommand(l, command));
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    }

    // ---- commands ----

    private void onCommand(Link l, byte[] command) {
        if (l != link || !l.alive()) {
            return;
        }
        switch (command[0]) {
            case OP_AUTHORISE: {
                String user = new String(command, 1, command.length - 1, StandardCharsets.US_ASCII);
                if (userIds.contains(user)) {
                    l.user = user;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    out.write(OP_AUTHORISE | ANSWER);
                    out.write(0x00);
                    byte[] version = firmware.getBytes(StandardCharsets.US_ASCII);
                    out.write(version, 0, version.length);
                    answer(out.toByteArray());
                    answer(new byte[]{(byte) (OP_START_STOP | ANSWER), (byte) state});
                } else {
                    l.user = null;
                    answer(new byte[]{(byte) (OP_AUTHORISE | ANSWER), 0x01});
                }
                break;
            }
            case OP_START_STOP:
                if (l.user == null || command.length < 2) {
                    break;
                }
                boolean on = Boolean.TRUE.equals(ignition);
                if (command[1] == 0x01) {
                    state = on ? STARTED : UNLOCKED;
                } else if (command[1] == 0x00) {
                    state = on ? LOCKS_AT_IGNITION_OFF : STOPPED;
                } else {
                    break;
                }
                answer(new byte[]{(byte) (OP_START_STOP | ANSWER), (byte) state});
                break;
            case OP_CHECK_IGNITION:
                if (l.user == null) {
                    break;
                }
                answer(new byte[]{(byte) (OP_CHECK_IGNITION | ANSWER),
                        (byte) (ignition == null ? 0xFF : ignition ? 0x01 : 0x00)});
                break;
            case OP_LEARN_MODE:
                if (l.user == null) {
                    break;
                }
                if (Boolean.TRUE.equals(ignition)) {
                    learnModeWritten = true;
                    answer(new byte[]{(byte) (OP_LEARN_MODE | ANSWER), 0x00});
                } else {
                    answer(new byte[]{(byte) (OP_LEARN_MODE | ANSWER), 0x01});
                }
                break;
            default:
                break;
        }
    }

    /** A status notification, sent when the app has enabled notifications on the link. */
    private void answer(byte[] value) {
        final Link l = link;
        if (l == null) {
            return;
        }
        handler.post(() -> {
            if (l != link || !l.alive()) {
                return;
            }
            l.status.setValue(value);
            if (l.notifying) {
                l.app.onCharacteristicChanged(l.gatt, l.status, value.clone());
            }
        });
    }
}
