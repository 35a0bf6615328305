package com.cyvitix.smartBike;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Hands one scan result to BleUtils off the caller's thread. Results come from
 * StartupBroadcastReceiver (PendingIntent scans) and from BtDeviceScan's callback.
 */
public class ProcessScan extends AsyncTask<Void, Void, Void> {

    private final ScanResult result;
    private final Context context;

    public ProcessScan(ScanResult result, Context context) {
        this.result = result;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        new BleUtils(context).processScanResult(result);
        return null;
    }
}
