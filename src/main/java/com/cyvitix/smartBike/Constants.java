/*
 * Shared constants for the smart-bike app: broadcast action and extra names, Bluetooth tag
 * identifiers and payload markers, record field labels, timeouts, sensor scaling factors and alert
 * thresholds. Every member is static final, and the String and numeric ones set from literals are
 * compile-time constants, so Java copies their values into each class that uses them; after
 * changing a value, every class that uses it has to be recompiled. The ParcelUuid is the only
 * member built at class-load time.
 */
package com.cyvitix.smartBike;

import android.os.ParcelUuid;

/**
 * Declared final so it cannot be subclassed; it only holds constants and needs no instance.
 */
public final class Constants {

    /**
     * Unlike most action strings below, this value carries a dotted package-style prefix, so it is
     * less likely to clash with another app's broadcast action.
     */
    public static final String ACTION_ON_EXCEPTIOM = "com.cyvitix.onexception";
    public static final String INTENT_STOP_SERVICES = "com.cyvitix.intent.stop_services";

    public static final String DATABASE_PREFIX = "iotNetworkData";
    /**
     * ParcelUuid.fromString parses this text when the class is first loaded; a malformed UUID
     * string would throw there, so the first use of any non-inlined member would fail.
     */
    public static final ParcelUuid Service_UUID = ParcelUuid.fromString("0000b80d-0000-1000-8000-00805f9b34fb");

    public static final String uid = "YOUR_UID_HERE";
    public static final String status = "live";
    public static final String ukey = "YOUR_UKEY_HERE";

    /**
     * Given in seconds, not milliseconds: 300 s is 5 minutes.
     */
    public static final long CONNECT_GATT_TIMEOUT_INTERVAL_SECONDS = 300;
    /**
     * 900 s is 15 minutes, three times the GATT connect timeout above.
     */
    public static final long CONNECT_TAG_INTERVAL_SECONDS = 900;
    /**
     * 20 s, far shorter than the 300 s connect timeout above.
     */
    public static final long CONNECT_GATT_DISCOVERY_TIMEOUT_INTERVAL_SECONDS = 20;

    /**
     * Unlike the seconds-based values above, this one and the next two are in milliseconds.
     */
    public static final long SCAN_BLACKLIST_PERIOD = 135000; //2 min 15 sec
    /**
     * 1800000 ms / 60000 ms per minute = 30 minutes.
     */
    public static final long SCAN_WINDOW = 1800000; //30 mins
    /**
     * 30000 ms is 30 seconds.
     */
    public static final long UART_DATA_TIMEOUT_MILLISECONDS = 30000;

    public static final String COMPANY_IDENTIFIER = "8B12";
    public static final String QTAG_UUID = "04AB";
    /**
     * Only two hex characters, unlike the four-character tag identifiers around it.
     */
    public static final String MTAG_UUID = "a8";
    /**
     * Differs from LIS_SH_TAG_UUID only in letter case, so an exact String.equals tells them apart
     * while equalsIgnoreCase treats them as equal.
     */
    public static final String LTAG_UUID = "07AB";
    public static final String MTAG_PROBE_UUID = "b1";
    /**
     * Written in lower case while QTAG_UUID and LTAG_UUID use upper case; a case-sensitive
     * comparison only matches text in the same case.
     */
    public static final String SH_TAG_UUID = "06ab";
    public static final String LIS_SH_TAG_UUID = "07ab";
    /**
     * 40 hex zeros, i.e. 20 bytes when two characters make one byte.
     */
    public static final String QTAG_EMPTY = "0000000000000000000000000000000000000000";
    /**
     * 16 hex characters (8 bytes) of ff; QTAG_DATA_END_VAL below is the 40-character (20-byte)
     * form, the same length as QTAG_EMPTY.
     */
    public static final String QTAG_DATA_END = "ffffffffffffffff";
    public static final String QTAG_DATA_END_VAL = "ffffffffffffffffffffffffffffffffffffffff";
    /**
     * 8 hex characters, i.e. 4 bytes of ff.
     */
    public static final String QTAG_DATA_TEMP_EMPTY = "ffffffff";
    public static final String ACC_TAG_UUID = "05ab";
    public static final String TV_NOTIFICATION_LOCATION = "tvNotificationLocation";

    // Intents
    public static final String START_TAGlINK_SERVICE = "startTaglinkService";
    /**
     * These names have to stay distinct from one another: if two constants used as action names
     * shared a value, a receiver could not tell their broadcasts apart.
     */
    public static final String CHECK_IGNITION= "checkIgnition";
    public static final String IGNITION_CHECKED = "ignitionChecked";
    public static final String SEND_LEARN_MODE = "sendlearnmode";
    public static final String DISCONNECT_SBM = "disconnectsbm";
    public static final String CONNECT_SBM = "connect_sbm";
    public static final String CONNECTED_SBM = "connected_sbm";
    public static final String FORCE_DISCONNECT = "forcedisconnect";
    public static final String FORCE_DISCONNECTED_SBM = "forcedisconnectedsbm";
    public static final String AFTER_FORCE_DISCONNECT = "afterForceDisconnect";
    public static final String VISIBLE_DISCONNECT_BUTTON = "visibledisconnectbutton";
    public static final String VISIBILITY_MENU_ITEMS = "visibilityMenuItems";
    public static final String TO_START_SCANNER = "toStartScanner";
    public static final String SBM_INITIALLY_CONNECTED = "sbmInitiallyConnected";
    public static final String BIKE_RSSI = "BikeRssi";
    public static final String BIKE_RSSI_STATUS = "BikeRssiStatus";
    public static final String BIKE_RSSI_THRESHOLD_UPDATED ="BikeRssiUpdated";
    public static final String BIKE_SCAN_RSSI = "BikeScanRssi";
    public static final String BIKE_START_STOP_STATUS = "BikeStartStopStatus";
    public static final String LEARN_WRITE = "learnWrite";
    public static final String STATUS_GEOFENCE = "intent_status_geofence";
    public static final String SET_GEOFENCE = "intent_set_geofence";
    public static final String BREACH_GEOFENCE = "intent_breach_geofence";
    public static final String VALIDITY_GEOFENCE = "intent_validity_geofence";
    public static final String LAST_KNOWN_LOCATION_INCASE_BIKESTOPPED = "lastknownlocationbikestopped";
    public static final String VALIDITY_EXPIRED_TEXT = "validityExpiredText";
    public static final String LOCATION_DATA = "LocationData";
    public static final String LAST_KNOWN_LOCATION_TIMESTAMP = "lastKnownTimeStamp";
    public static final String IOT_DEVICE_DELETED = "Device_deleted";
    public static final String SHIPMENT_CREATED = "Shipment_Created";
    public static final String AUTH_EXPIRED = "Auth_Expired";
    public static final String REFRESH_SBM_TREE= "refreshSBMTree";
    public static final String ON_REFRESH_SBM_TREE= "onRefreshSBMTree";
    public static final String REFRESH_TOKEN_EXPIRED = "refresh_Token_Expired";
    public static final String STOP_SERVICES="StopServices";
    public static final String RESTART_SERVICES="RestartServices";
    public static final String BIKE_CONNECTABLE="BikeConnectable";
    public static final String BIKE_SCANABLE="BikeScanable";
    public static final String ADV_CHECK = "advCheck";
    public static final String TIMEOUT_AFTER_ADV = "timeOutAdv";
    public static final String TOGGLE_BLUETOOTH_WARNING = "showBluetoothToggleWarning";
    public static final  String BIKE_CONNECT = "BikeConnect";
    public static final String BIKE_DISCONNECT = "BikeDisconnect";
    public static final String BIKE_START = "BikeStart";
    public static final String BIKE_STOP = "BikeStop";
    public static final String BIKE_CONNECTED = "BikeConnected";
    public static final String BIKE_DISCONNECTED = "BikeDisconnected";
    public static final String BIKE_STARTED = "BikeStarted";
    public static final String BIKE_STOPPED = "BikeStopped";
    public static final String BT_SCAN_MSG = "BluetoothScanChange";
    public static final String SERVICE_STOP_MSG = "ServiceStopMessage";
    public static final String RESTART_SCAN = "RestartScan";
    public static final String LTAG_ADV= "LtagAdv";
    public static final String LTAG_SENSOR_ADV= "LtagSensorExtra";
    public static final String QTAG_ADV= "QtagAdv";
    public static final String QTAG_ADV_EXTRA= "QtagAdvExtra";
    public static final String QTAG_ADV_LIST= "QtagAdvList";
    public static final String QTAG_ADV_LIST_EXTRA= "QtagAdvListExtra";
    public static final String MTAG_ADV= "MtagAdv";
    public static final String MTAG_SENSOR_ADV= "MtagSensorExtra";
    public static final String QTAG_SENSOR_ADV= "QtagSensorExtra";
    public static final String MTAG_PROBE_ADV= "MtagProbeAdv";
    public static final String SH_TAG_ADV= "ShTagExtra";
    public static final String ACC_TAG_ADV= "AcctagExtra";
    public static final String ACC_TAG_ADV_EXTRA= "AcctagAdvExtra";
    public static final String QTAG_ADDR= "QtagAddr";
    public static final String QTAG_ALERT= "QtagAlert";
    public static final String QTAG_LIST_SAVED= "QtagListSaved";
    public static final String ACC_TAG_SCAN_ADV_INTENT = "AcctagScanAdv";
    public static final String ACC_TAG_SYNC_ADV_INTENT = "AcctagSyncAdv";
    public static final String ACC_TAG_SENSOR_ADV= "AcctagSensorExtra";
    public static final String SHOCK_TAG_SYNC_ADV_INTENT = "ShTagSyncAdv";
    public static final String SMARTBIKE_ADV= "SmartBikeAdv";
    public static final String SMART_ADV_EXTRA= "SmartAdvExtrs";
    private static final String KEY_LOCATION_ID = "id";
    /**
     * Short field labels; KEY_LATITUDE and KEY_NODE_LATITUDE are both "Lat", and KEY_LONGITUDE and
     * KEY_NODE_LONGITUDE are both "Long", so in one map or object each pair addresses the same
     * entry and the later write replaces the earlier one.
     */
    public static final String KEY_GATEWAY_ID = "GwId";
    public static final String KEY_GATEWAY_TIMESTAMP = "GwTs";
    public static final String KEY_GATEWAY_BATTERY = "GwBat";
    public static final String KEY_LATITUDE = "Lat";
    public static final String KEY_LONGITUDE = "Long";
    public static final String KEY_ACCURACY = "Accu";
    public static final String KEY_NODE_ID = "NdId";
    public static final String KEY_NODE_BATTERY = "NdBat";
    public static final String KEY_NODE_TEMPERATURE = "Temp";
    public static final String KEY_NODE_PRESSURE = "Pressure";
    public static final String KEY_NODE_HUMIDITY = "Hum";
    public static final String KEY_NODE_SIGNAL_STRENGTH = "NdRssi";
    /**
     * Same text as KEY_LATITUDE on the gateway side.
     */
    public static final String KEY_NODE_LATITUDE = "Lat";
    /**
     * Same text as KEY_LONGITUDE on the gateway side.
     */
    public static final String KEY_NODE_LONGITUDE = "Long";
    public static final String KEY_NODE_TIMESTAMP = "NdTs";
    public static final String KEY_NODE_INTENSITY = "Intensity";
    public static final String KEY_MX_SHOCK_DATA_HEADER = "MXShockData";
    public static final String KEY_LIGHT_DATA_HEADER = "MXLightData";
    public static final String KEY_ACC_X = "AccX";
    public static final String KEY_ACC_Y = "AccY";
    public static final String KEY_ACC_Z = "AccZ";
    public static final String KEY_STD_DEV_X = "StdDevX";
    public static final String KEY_STD_DEV_Y = "StdDevY";
    public static final String KEY_STD_DEV_Z = "StdDevZ";
    public static final String KEY_STD_DEV = "StdDev";
    public static final String KEY_AMP_JERKX = "AmpJerkX";
    public static final String KEY_AMP_JERKY = "AmpJerkY";
    public static final String KEY_AMP_JERKZ = "AmpJerkZ";
    public static final String KEY_MX_EXCEPTION = "MXExc";
    public static final String KEY_MX_BMP = "MXBmp";
    public static final String KEY_MX_EXCEPTION_VALUE = "Exception";
    public static final String KEY_SHOCK_DATA_HEADER = "JerkData";
    public static final String KEY_ACCELEROMETER_DATA_HEADER = "AccData";
    public static final String KEY_TEMP_DATA_HEADER = "MXTempHum";
    public static final String KEY_TEMPERATURE_DATA_HEADER = "TempData";
    public static final String KEY_MXTEMP_DATA_HEADER = "MXTempData";
    public static final String KEY_INTERNAL_TEMP_DATA_HEADER = "MXIntTemp";
    public static final String KEY_HUMIDITY_DATA_HEADER = "HumData";
    public static final String KEY_MTAG_DATA_HEADER = "MXScan";
    public static final String KEY_PROBE_DATA_HEADER = "MXProbeData";
    public static final String KEY_LIGHT_RANGE = "range";
    public static final String KEY_LIGHT_VOLTAGE = "Vth";
    public static final String KEY_DATA_HEADER = "Data";
    public static final String KEY_LOCATION_DATA_HEADER = "LocData";
    public static final String KEY_TAGLINK_VERSION = "TgVersion";
    public static final String KEY_IS_POWERED = "GwIsPwr";
    public static final String KEY_MOBILE_SIGNAL_STRENGTH = "dBCellSig";
    public static final String KEY_WIFI_SIGNAL_STRENGTH = "dBWifiSig";
    public static final String KEY_CONNECTED_NETWORK_TYPE = "NetType";
    public static final String KEY_START_ACC_X = "StAccX";
    public static final String KEY_START_ACC_Y = "StAccY";
    public static final String KEY_START_ACC_Z = "StAccZ";
    public static final String KEY_END_ACC_X = "EnAccX";
    public static final String KEY_END_ACC_Y = "EnAccY";
    public static final String KEY_END_ACC_Z = "EnAccZ";
    public static final String KEY_NETWORK_INFO = "GwNetInfo";
    public static final String KEY_PROVIDER = "Prov";
    public static final String KEY_IS_EVENT = "isEvt";
    public static final String KEY_SAMPLES = "Samples";
    public static final String KEY_TRIGGER = "trigger";
    public static final String FIRMWARE_VERSION = "firmware_version";
    public static final String VIN_WRITTEN = "vinwritten";
    public static final String KEY_UNIX_TIMESTAMP = "unixTimestamp";
    public static final String KEY_LOCATION_TS = "locUnixTimestamp";
    public static final String KEY_RECORD_KEY = "recKey";
    public static final String KEY_IMEI_ID = "imeiId";
    public static final String USERNAME_LABEL = "userName";
    public static final String SERVER_ADDRESS_LABEL = "serverAddress";
    public static final String IOTHUB_HOST_LABEL = "iotHost";
    public static final String GATEWAY_ID_LABEL = "gatewayId";
    public static final String IOTHUB_SAS_KEY_LABEL = "sasKey";

    public static final String KEY_CLIENT_ID = "clientId";
    public static final String KEY_DEVICE_ID = "deviceId";

    public static final String BARCODE_UPLOAD_INTENT = "BarcodeIntent";
    public static final String DATA_UPLOADED_INTENT= "UploadIntent";
    public static final String END_TRIP_INTENT= "EndTripIntent";
    public static final String BIKELIST_LABEL = "bikelist";
    public static final String WHITELIST_LABEL = "whitelist";
    /**
     * 15000 ms is 15 seconds.
     */
    public static final long NOTIFICATION_UPDATE_WINDOW = 15000;//15 SECONDS

    /**
     * Multiplier factor; with SOCKET_TIMEOUT_MS it gives 10000 × 2 = 20000 ms.
     */
    public  static final int BACKOFF_MULT = 2;
    public static final int MAX_RETRIES = 2;
    /**
     * 10000 ms is 10 seconds.
     */
    public static final int SOCKET_TIMEOUT_MS = 10000;

    public static final float SHOCK_FREQ = 6.25f;
    /**
     * 0.015625 is exactly 1/64, so a float holds it without rounding error.
     */
    public static final float SHOCK_RES = 0.015625f;
    public static final float LIS_SHOCK_FREQ = 10f;
    /**
     * 0.064 has no exact binary form, so as a float it is only approximate.
     */
    public static final float LIS_SHOCK_RES = 0.064f;

    public static final float BREACH_SHOCK = 2f;
    public static final float BREACH_TEMPERATURE = 20f;
    public static final float BREACH_HUMIDITY = 60f;

    /**
     * SimpleDateFormat-style pattern; the quoted 'T' and 'Z' are printed as literal letters, not
     * parsed as a zone, so the output is only true UTC if the formatter itself is set to the UTC
     * time zone.
     */
    public static final String UTC_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * 300000 ms is 5 minutes.
     */
    public static final long LOGIN_DIFFERENCE = 300000;

    // 5 h 30 min
    public static final long UTC_ADJUSTMENT_MILLISECONDS = 19800000;
    /**
     * Action name; its value uses the same "intent_" prefix as the geofence intents.
     */
    public static final String RSSI_UPDATE_INTENT = "intent_rssi_update";

}
