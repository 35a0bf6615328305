/*
 * Runs a Bluetooth LE scan on a dedicated handler thread. The constructor fixes the scan settings
 * and starts that thread. startBleScan waits 500 ms, then scanLeDevice runs startScan. On API 26
 * and above with the adapter on, results go through a PendingIntent to StartupBroadcastReceiver;
 * otherwise they go through mScanCallback, which hands each one to ProcessScan. scannerCheck
 * records whether a scan is live, and stopping must use the same route, PendingIntent or callback,
 * that started it. mReceiver restarts scanning after the adapter turns off unless
 * stopBluetoothServices has set bluetoothSwitchFlag.
 */
package com.cyvitix.smartBike;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BtDeviceScan {

    private static final UUID BLE_SERVICE = UUID.fromString("0000b80d-0000-1000-8000-00805f9b34fb");

    Context mContext;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mLEScanner;

    private List<ScanFilter> filters;

    private ScanSettings settings;

    HandlerThread mHandlerThread;

    /**
     * handler and callBackHandler share one looper, so delayed starts and scan-result handoffs run
     * one after another on BtCallbackThread.
     */
    private Handler handler;
    private Handler callBackHandler;


    /**
     * Static, so it is shared by every instance. startBleScan sets it to STATE_ON, and each
     * state-change broadcast sets it to the adapter's state.
     */
    private static int currBtStatus = BluetoothAdapter.STATE_OFF;

    private boolean alwaysScanEnabled = true;

    private List<String> qTagWhiteList = null;
    private List<String> scanWhiteList = null;
    private List<String> queueAndScanWhiteList = null;

    private List<String> whitelistDoorActivity;
    private List<String> whitelistAM;

    private Map<String, Integer> doorActivityTrack = new HashMap<>();



    /**
     * Set by stopBluetoothServices to keep mReceiver from restarting the scan; startBleScan clears
     * it.
     */
    private boolean bluetoothSwitchFlag = false;

    /**
     * True from a startScan call that returns until a stop in stopBluetoothScan.
     * scanLeDevice(true) does nothing while it is set, so a second scan is never started on top of
     * a running one.
     */
    private boolean scannerCheck = false;

    private long scanTagOff;
    private long scanTagOn;

    public BtDeviceScan(Context context) {
        mContext = context;
        mBluetoothAdapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        bluetoothSwitchFlag = false;
        qTagWhiteList = new ArrayList<>();
        scanWhiteList = new ArrayList<>();
        queueAndScanWhiteList = new ArrayList<>();

        getBluetoothSettings();

        mHandlerThread = new HandlerThread("BtCallbackThread");
        mHandlerThread.start();
        // getLooper blocks until the new thread has prepared its looper, so both handlers can be
        // built right after start().
        handler = new Handler(mHandlerThread.getLooper());
        callBackHandler = new Handler(mHandlerThread.getLooper());
        // setCallbackType and setMatchMode exist only from API 23, so older releases get balanced
        // scan mode alone.
        if (!mBluetoothAdapter.isOffloadedScanBatchingSupported()) {
            if (Build.VERSION.SDK_INT >= 23) {
                settings =
                        new ScanSettings.Builder()
                                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                                .build();
            } else {
                settings =
                        new ScanSettings.Builder()
                                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                                .build();
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                settings =
                        new ScanSettings.Builder()
                                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                                .build();
            } else {
                settings =
                        new ScanSettings.Builder()
                                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                                .build();
            }
        }
        // Starts empty, and an empty filter list makes startScan report every advertiser.
        filters = new ArrayList<>();
        setQTagWhitelist();



    }

    /**
     * Appends one MAC-address filter per entry without clearing earlier ones, so repeated calls
     * accumulate. The list is handed over only in startScan, so a running scan keeps its old set
     * until it is restarted.
     */
    public void setScanFilter(ArrayList<String> scanFilterList) {
        for(int i = 0; i < scanFilterList.size(); i++) {
            ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(scanFilterList.get(i)).build();
            filters.add(filter);
        }
    }

    public void setQTagWhitelist() {
        if (qTagWhiteList == null) {
            qTagWhiteList = new ArrayList<>();
        }
        ScanFilter.Builder scanFilterBuilder;
        scanFilterBuilder = new ScanFilter.Builder();
    }

    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            Log.i("ScanResult - Results", result.toString());
            callBackHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("onScanResult", "coming");
                    new ProcessScan(result, mContext).execute();
                }
            });
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            callBackHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("onBatchScanResults", "coming");

                    for (ScanResult sr : results) {
                        new ProcessScan(sr, mContext).execute();
                    }


                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The failure is only logged. scannerCheck was already set when startScan returned, so
            // scanLeDevice(true) will not start again until stopBluetoothScan clears it.
            Log.d("Scan Failed.", "Error code: " + errorCode);
        }
    };

    /**
     * The stop route must match the start. On API 26 and above with the adapter on, the
     * PendingIntent form stops the scan and mLEScanner is cleared so the next start fetches a
     * fresh scanner. Otherwise the callback form is used.
     */
    public void stopBluetoothScan() {
        try {
            if (mLEScanner != null && scannerCheck) {
                Log.d("stoppingBle", "true " + mBluetoothAdapter.getScanMode());
                if (Build.VERSION.SDK_INT >= 26 && mBluetoothAdapter.isEnabled()) {
                    mLEScanner.stopScan(getScanCallbackIntentStop());
                    this.scannerCheck = false;
                    this.mLEScanner = null;
                } else {
                    mLEScanner.stopScan(this.mScanCallback);
                    this.scannerCheck = false;
                }
            }

            if ( this.handler != null){
                // Removes only queued posts of startScan itself. The delayed runnable that
                // startBleScan posts is a separate object and is not removed here.
                this.handler.removeCallbacks(startScan);
            }

            this.startStopScan = false;
        } catch ( Exception e) {
            Log.e("bleOff", e.toString());
        }
    }

    public void stopBluetoothServices() {
        stopBluetoothScan();
        bluetoothSwitchFlag = true;
    }

    boolean startStopScan = false;

    /**
     * Refetches the adapter and scanner on every run, because a stop may have cleared mLEScanner.
     * It picks its route with the same API 26 and isEnabled test that stopBluetoothScan uses, so a
     * later stop targets the same delivery path.
     */
    private Runnable startScan = new Runnable() {
        @Override
        public void run() {
            try {
                if (Build.VERSION.SDK_INT >= 26 && mBluetoothAdapter.isEnabled()) {
                    BluetoothManager btManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                    mBluetoothAdapter = btManager.getAdapter();
                    mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    // results are delivered to StartupBroadcastReceiver via the PendingIntent
                    mLEScanner.startScan(filters, settings, getScanCallbackIntent());
                    scannerCheck = true;
                    Log.d("bleCodeStartedScan", 0 + "");
                } else {
                    BluetoothManager btManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                    mBluetoothAdapter = btManager.getAdapter();
                    mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    mLEScanner.startScan(filters, settings, mScanCallback);
                    scannerCheck = true;
                    Log.d("bleCode1StartedScan",  0 +"");
                }
            } catch (Exception e) {
                Log.e("bleStart", e.toString());
            }

        }
    };


    /**
     * Clears bluetoothSwitchFlag so that state-change restarts apply again. Only if the adapter is
     * on, it waits 500 ms and checks again before starting, so no scan starts on an adapter that
     * turned off in the meantime.
     */
    public void startBleScan() {
        bluetoothSwitchFlag = false;
        if (mBluetoothAdapter.isEnabled()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mBluetoothAdapter.isEnabled()) {
                        Log.d("startingScan", "enabling");
                        currBtStatus = BluetoothAdapter.STATE_ON;
                        scanLeDevice(true);
                    }
                }
            }, 500);
        }
    }



    /**
     * Called only with true here, where it starts a scan unless scannerCheck shows one is running.
     */
    private void scanLeDevice(boolean enable) {
        if (enable) {
            if (!scannerCheck) {
                startScan.run();
            }

        } else {
            if ( scannerCheck) {
                if (Build.VERSION.SDK_INT >= 26) {
                    mLEScanner.stopScan(getScanCallbackIntentStop());
                } else {
                    mLEScanner.stopScan(this.mScanCallback);
                }
            }
            startStopScan = false;
        }
    }

    /**
     * Same component, request code 0 and flags as getScanCallbackIntentStop; Intent equality ignores
     * extras, so both resolve to the same PendingIntent. From API 31 mutability must be declared,
     * and MUTABLE lets the system add scan results to the delivered intent.
     */
    PendingIntent getScanCallbackIntent() {
        Intent intent = new Intent(mContext, StartupBroadcastReceiver.class);
        intent.putExtra("o-scan", true);
        PendingIntent pendingIntent;
        Log.d("bleCodeIntent", "01");
        int flags = 0;
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, flags);
        return pendingIntent;
    }

    /**
     * stopScan(PendingIntent) finds the running scan by PendingIntent equality, so this must build
     * the intent exactly as getScanCallbackIntent does.
     */
    PendingIntent getScanCallbackIntentStop() {
        Intent intent = new Intent(mContext, StartupBroadcastReceiver.class);
        intent.putExtra("o-scan", true);
        PendingIntent pendingIntent;
        int flags = 0;
        // The same flags as getScanCallbackIntent: they are part of a PendingIntent's identity.
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, flags);
        return pendingIntent;
    }


    private void getBluetoothSettings() {


    }




    /**
     * Reacts only to adapter state changes. When the adapter reports off and the scan was not
     * stopped on purpose, it stops the scan and calls startBleScan, which posts a start only if
     * the adapter is on at that moment.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    Log.d("bluetooth flagM", bluetoothSwitchFlag + "");
                    if (!bluetoothSwitchFlag) {
                        Log.d("enabling bluetooth", "true");
                        stopBluetoothScan();
                        startBleScan();

                    }
                }

                int state = mBluetoothAdapter.getState();
                // Records the adapter's state at receipt for every state change, not only for off.
                currBtStatus = mBluetoothAdapter.getState();
            }
        }
    };
}
