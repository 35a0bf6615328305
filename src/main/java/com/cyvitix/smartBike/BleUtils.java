/*
 * Turns one Bluetooth LE scan result into local broadcasts. Every result announces its device
 * address and then an "advCheck" ping. Results whose advertising bytes carry service data matching
 * Constants.MTAG_UUID are decoded into a QTagData and broadcast as "MtagAdv". processScanResult
 * drives the flow: it calls isMTag to test the raw record and then parseMTagData to decode it, and
 * both walk the same length-type-data structures. Each method catches its own exceptions, so a
 * malformed record is logged and dropped instead of being thrown to the caller.
 */
package com.cyvitix.smartBike;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.primitives.Bytes;
import com.google.common.primitives.Shorts;

import java.util.Arrays;
import java.util.Collections;

public class BleUtils {


    /**
     * LocalBroadcastManager.getInstance is keyed to the application context, so every broadcast
     * here reaches only receivers registered in this app process.
     */
    private Context mContext;

    private long lastScanTime = 0;

    public BleUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Any exception thrown while reading the record or decoding it is caught and logged.
     * Broadcasts already sent stay sent, and the tag broadcast is skipped.
     */
    public void processScanResult(ScanResult r) {
        try {
            BluetoothDevice device = r.getDevice();
            int rssi = r.getRssi();
            String address = device.getAddress();
            if (r.getScanRecord() != null) {
                int flags = r.getScanRecord().getAdvertiseFlags();
            } else {
                Log.d("addressNull", address);
            }

            // Sent for every result before any parsing, with the address under the extra key
            // "scan".
            Intent intent = new Intent("scan");
            intent.putExtra("scan", device.getAddress());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            String scanName = r.getScanRecord().getDeviceName();
            byte[] scanBytes = r.getScanRecord().getBytes();
            String timestamp = Utils.getUtcDatetimeAsString();

            Intent advIntent = new Intent("advCheck");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(advIntent);

            // The tag broadcast happens only when parseMTagData returns an object, which it does
            // only after a matching structure has been decoded.
            if (isMTag(scanBytes)) {
                QTagData mtagData = parseMTagData(scanBytes, address);
                if (mtagData != null) {
                    mtagData.setDeviceAddress(device.getAddress());
                    mtagData.setTimestamp(timestamp);
                    mtagData.setTagAddress(address);
                    // Seconds since the epoch by integer division; for example, 12345678 ms gives
                    // 12345.
                    mtagData.setUnixTimestamp(System.currentTimeMillis() / 1000);
                    mtagData.setRssi(rssi);
                    mtagData.setTagAddress(device.getAddress());
                    // The friendly name comes from CLIENT_MAP, keyed by the MAC address.
                    mtagData.setFriendlyName(ApplicationSettings.CLIENT_MAP.get(address));
                    notifyMTag(mtagData);
                }
            }

        } catch (Exception ex){
            Log.d("exception", ex.toString());
        }
    }
    /**
     * Returns true once any structure of AD type 22 (service data with a 16-bit UUID) has leading
     * two bytes whose string form contains Constants.MTAG_UUID. Later structures are still walked
     * but cannot reset the result.
     */
    private boolean isMTag(byte[] scanBytes) {
        boolean isMtag = false;
        try{
            int len = 0;
            // walk the advertising structures: [length][type][data...]
            while (scanBytes[len] > 0) {
                int currLen = scanBytes[len];
                int scanTypeInt = scanBytes[len + 1];
                int endIndex = len + currLen + 1;
                // Stops before any structure whose end index reaches the array length, which keeps
                // copyOfRange within the record's bytes.
                if (endIndex >= scanBytes.length ) {
                    break;
                }
                byte[] scanData = Arrays.copyOfRange(scanBytes, len + 2, endIndex);

                if (scanTypeInt == 22) {
                    // service uuid 2 bytes
                    String serviceDataUuidString = Utils.convertByteArraytoString(Arrays.copyOfRange(scanData, 0, 2));
                    if (serviceDataUuidString.toLowerCase().contains(Constants.MTAG_UUID)) {
                        String hardwareId = Utils.convertByteArraytoString(Arrays.copyOfRange(scanData, 2, 4));
                        isMtag = true;
                    }
                }
                if (len >= scanBytes.length) {
                    break;
                }
                // Advances past the length byte and its currLen bytes to the next header.
                len += currLen + 1;
            }
        } catch (Exception e) {
            Log.d("exceptionM", e.toString());
        }
        return isMtag;
    }

    /**
     * Walks the same structures as isMTag. For a matching type-22 structure it reads fixed offsets
     * from the data: 4-5 record key, 6-9 ticks, 10 battery, 11 connection and 12-13 temperature,
     * with byte 0 choosing which sensor values are set. If several structures match, the last one
     * decoded wins. An exception aborts the walk and returns whatever was decoded before it.
     */
    private QTagData parseMTagData(byte[] scanBytes, String deviceAddress) {
        QTagData tagData = null;
        try {
            int len = 0;
            // walk the advertising structures: [length][type][data...]
            while (scanBytes[len] > 0) {
                int currLen = scanBytes[len];
                int scanTypeInt = scanBytes[len + 1];
                int endIndex = len + currLen + 1;
                if (endIndex >= scanBytes.length ) {
                    break;
                }
                byte[] scanData = Arrays.copyOfRange(scanBytes, len + 2, endIndex);

                if (scanTypeInt == 22) {
                    // service uuid 2 bytes
                    String serviceDataUuidString = Utils.convertByteArraytoString(Arrays.copyOfRange(scanData, 0, 2));
                    byte count = scanData[0];
                    if (serviceDataUuidString.toLowerCase().contains(Constants.MTAG_UUID)) {
                        byte[] recordKeyBytes = Arrays.copyOfRange(scanData, 4, 6);
                        // Bytes.asList is a view of the array, so reversing it reverses
                        // recordKeyBytes in place. This turns the little-endian field into
                        // big-endian order before it is parsed as base-16 text.
                        Collections.reverse(Bytes.asList(recordKeyBytes));
                        long recordKey = Long.parseLong(Utils.convertByteArraytoString(recordKeyBytes), 16);

                        byte[] ticksbytes = Arrays.copyOfRange(scanData, 6 , 10);
                        Collections.reverse(Bytes.asList(ticksbytes));
                        long ticks = Long.parseLong(Utils.convertByteArraytoString(ticksbytes), 16);

                        byte[] tempBytes = Arrays.copyOfRange(scanData, 12, 14);

                        Collections.reverse(Bytes.asList(tempBytes));
                        // Shorts.fromByteArray reads the reversed bytes as a signed big-endian
                        // short in hundredths. Bytes 2C 09 become 0x092C = 2348, giving 23.48, and
                        // bytes 18 FC become 0xFC18 = -1000, giving -10.0.
                        Float temp = (float)Shorts.fromByteArray(tempBytes) / 100;

                        // Reading scanData[11] throws when the data holds fewer than 12 bytes. The
                        // catch below then returns null, unless an earlier structure was already
                        // decoded.
                        int conn = Integer.parseInt(Utils.convertByteArraytoString(new byte[] {scanData[11]}), 16);

                        long bat = Long.parseLong(Utils.convertByteArraytoString(new byte[] {scanData[10]}), 16);
                        byte[] qtagDataBits = new byte[] {scanData[0]};
                        // Keeps only the low two bits of the first data byte, giving 0 to 3. Bit 0
                        // selects battery and bit 1 selects temperature, so 0x07 yields 3 and both
                        // are set.
                        int payloadInt = scanData[0] & (byte)0x03;
                        String payload = Utils.convertByteArraytoString(qtagDataBits);

                        tagData = new QTagData();
                        // set environment sensor data
                        tagData.setTicks(ticks);
                        tagData.setRecordKey(recordKey);
                        // A connection byte of 3 maps to flag 5, and every other value maps to 4.
                        tagData.setConnFlag((conn == 3) ? 5 : 4);
                        switch (payloadInt) {
                            case 0: {
                                break;
                            }
                            case 1: {
                                tagData.setBattery(bat);
                                break;
                            }
                            case 2: {
                                tagData.setTemperature(temp);
                                break;
                            }
                            case 3: {
                                // payload has both temperature and battery
                                tagData.setTemperature(temp);
                                tagData.setBattery(bat);
                                break;
                            }
                        }

                    }
                }
                if (len >= scanBytes.length) {
                    break;
                }
                len += currLen + 1;
            }
        } catch (Exception e) {
            Log.d("exception", e.toString());
        }
        return tagData;
    }

    /**
     * Sends action "MtagAdv" with the tag in the "MtagSensorExtra" extra, through the same local
     * manager as the other broadcasts.
     */
    void notifyMTag(QTagData tag) {

        Intent intent = new Intent("MtagAdv");
        intent.putExtra("MtagSensorExtra", tag);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }


}
