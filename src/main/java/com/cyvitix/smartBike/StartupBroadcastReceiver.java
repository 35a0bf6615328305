/*
 * Receives broadcasts that carry Bluetooth LE scan results and starts one ProcessScan task for
 * each result, passing along the receiving context.
 */
package com.cyvitix.smartBike;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

public class StartupBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "StartupBroadcast";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Below API 18 the broadcast is ignored.
        if (Build.VERSION.SDK_INT < 18) {
            return;
        }
        // A callback type of -1 means the extra is absent, so the intent is not treated as a scan
        // delivery.
        final int callbackType = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1);
        if (callbackType != -1) {
            int errorCode = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, -1);
            ArrayList<ScanResult> scanResults = intent.getParcelableArrayListExtra((BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT));
            // Each ScanResult gets its own task.
            for (ScanResult scanResult : scanResults) {
                new ProcessScan(scanResult, context).execute();
            }
        }
    }
}
