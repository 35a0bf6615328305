package com.cyvitix.smartBike.dfu;

import android.app.Activity;

import com.cyvitix.smartBike.MainActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service that MainActivity.onDeviceSelected starts. The library does the update;
 * its progress notification opens MainActivity.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return MainActivity.class;
    }
}
