/*
 * Collects the library's shared names and numbers in one place: short payload field labels, intent
 * action strings that share a reverse-domain prefix, tag identifier hex strings, sentinel hex
 * patterns, small integer codes, and timing values given variously in milliseconds, seconds or no
 * stated unit. The class holds no behaviour, only static fields. Most fields are final and set
 * from literals or from PACKAGE_NAME, which makes them compile-time constants: Java copies their
 * values into every class that reads them, so changing one takes recompiling those readers too. A
 * handful are not final and are read at run time instead.
 */
package com.cyvitix.gateway_library.constants;

/**
 * Declared final so it cannot be subclassed; every member is static and is read as Constants.NAME
 * without creating an instance.
 */
public final class Constants {

    /**
     * Result codes compare by exact int value: 0 means success and 1 means failure, and any other
     * int matches neither.
     */
    public static final int FAILURE_RESULT = 1;
    public static final int SUCCESS_RESULT = 0;
    /**
     * If passed to Service.startForeground, the id must be non-zero, which 101 meets.
     */
    public static final int FOREGROUND_SERVICE_ID = 101;
    /**
     * 1800 * 1000 is computed in int arithmetic as 1,800,000, which is 30 minutes, then widened to
     * long; this product fits in an int, but a much larger one would overflow before widening
     * unless a factor carried an L suffix.
     */
    public static final long SCAN_WINDOW = 1800 * 1000; //miliseconds
    public static final String STOP_SCAN = "StopScan";
    public static final String RESTART_SCAN = "RestartScan";
    /**
     * A full dotted action string, unlike the short plain keys around it such as STOP_SCAN; intent
     * filters and action comparisons match it exactly, case included.
     */
    public static final String INTENT_RECEIVED_START_SCAN = "com.cyvitix.intent.received_ss";
    public static final String NOTIFICATION_MSG = "GatewayServiceMessage";
    public static final String OUTPUT_MSG = "GatewayServiceOutputMessage";
    public static final String BT_SCAN_MSG = "BluetoothScanChange";
    public static final String BT_SCAN_MSG_EXTRA = "BleDevices";
    public static final String TEMPERATURE_MSG = "TemperatureMessage";
    public static final String TAGADDRESS_MSG = "AddressMessage";
    public static final String CLOSE_APP = "StopTagboxGateway";
    public static final String BIKE_RSSI = "BikeRssi";
    public static final String BIKE_RSSI_THRESHOLD_UPDATED = "BikeRssiUpdated";
    public static final String BIKE_RSSI_STATUS = "BikeRssiStatus";
    public static final String BIKE_START_STOP_STATUS = "BikeStartStopStatus";
    public static final String BIKE_STARTED = "BikeStarted";
    public static final String BIKE_STOPPED = "BikeStopped";
    public static final String TEMP_VARIABLE = "TEMP_VARIABLE";
    public static final String INTERNET_CONNECTIVITY_STATUS = "InternetConnectivityStatus";
    public static final String PERIPHERAL_STATUS = "PeripheralStatus";
    public static final String PERIPHERAL_WIFI_STATUS = "PeripheralWifiStatus";
    public static final String PERIPHERAL_GPRS_STATUS = "PeripheralGprsStatus";
    public static final String PERIPHERAL_BT_STATUS = "PeripheralBtStatus";
    public static final String BLE_CONNECTION_STATUS = "BleConnectionStatus";
    /**
     * CONNECTED_SBM, DISCONNECT_SBM, FORCE_DISCONNECTED_SBM and CONNECT_SBM differ only by a few
     * letters and by underscore use, so sender and receiver must use the same constant; a near
     * match is a different key.
     */
    public static final String CONNECTED_SBM = "connected_sbm";
    public static final String DISCONNECT_SBM = "disconnectsbm";
    public static final String FORCE_DISCONNECT = "forcedisconnect";
    public static final String FORCE_DISCONNECTED_SBM = "forcedisconnectedsbm";
    public static final String CONNECT_SBM = "connect_sbm";
    public static final String RSSI_UPDATE_INTENT = "intent_rssi_update";
    public static final String BLE_GATT_READ_CHARACTERISTIC = "BleReadCharacteristic";
    /**
     * GATEWAY_MONITOR_PACKAGE_NAME begins with this exact text, so a startsWith check against
     * PACKAGE_NAME matches both packages, while equals tells them apart.
     */
    public static final String PACKAGE_NAME = "com.cyvitix.gateway";
    public static final String GATEWAY_MONITOR_PACKAGE_NAME = "com.cyvitix.gatewaymonitor";
    /**
     * Built from PACKAGE_NAME, so this is "com.cyvitix.gateway.RECEIVER". Changing PACKAGE_NAME
     * renames this key and the six keys below it together.
     */
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
    public static final String RESULT_ADDRESS = PACKAGE_NAME + ".RESULT_ADDRESS";
    public static final String LOCATION_LATITUDE_DATA_EXTRA = PACKAGE_NAME +
            ".LOCATION_LATITUDE_DATA_EXTRA";
    public static final String LOCATION_LONGITUDE_DATA_EXTRA = PACKAGE_NAME +
            ".LOCATION_LONGITUDE_DATA_EXTRA";
    public static final String LOCATION_NAME_DATA_EXTRA = PACKAGE_NAME +
            ".LOCATION_NAME_DATA_EXTRA";
    public static final String FETCH_TYPE_EXTRA = PACKAGE_NAME +
            ".FETCH_TYPE_EXTRA";
    /**
     * A short extra key, separate from the full action string INTENT_SENSOR_DATA below; the two
     * are not interchangeable.
     */
    public static final String SENSOR_DATA = "sensor_data";
    public static final String LOCATION_DATA = "LocationData";
    public static final String LOCATION_DATA_LAT = "LocationDataLatitude";
    public static final String LOCATION_DATA_LONG = "LocationDataLongitude";
    /**
     * Differs from LOCATION_DATA ("LocationData") in both case and underscore, so the two name
     * separate keys.
     */
    public static final String LOCATION_FETCH_DATA = "location_data";
    public static final String INTENT_GATEWAY_BREACH = "com.cyvitix.intent.breach";
    public static final String INTENT_LOCATION_DATA = "com.cyvitix.intent.location_data";
    public static final String INTENT_SENSOR_DATA = "com.cyvitix.intent.sensor_data";
    public static final String HUMIDITY_MSG = "HumidityMessage";
    public static final String IGNITION_CHECKED = "ignitionChecked";
    public static final String ALARM_LABEL = "boolean_alarm";
    public static final String WHITELIST_LABEL = "whitelist";
    /**
     * Not final, so unlike most fields here its value is read at run time rather than inlined, any
     * code can reassign it, and it cannot be used as a switch case label.
     */
    public static String KEY_GATEWAY_TYPE = "GwTy";
    public static final String VIN_WRITTEN = "vinwritten";
    public static final String FIRMWARE_VERSION_RECEIVED = "firmwareversionreceieved";
    public static final String LEARN_WRITE = "learnWrite";
    public static final String SEND_LEARN_MODE = "sendlearnmode";
    public static final String ADD_KEYFOB = "add_keyfob";
    public static final String FAILED_TO_CHANGE_THE_STATE_OF_THE_BIKE = "failedToChangeTheStateOfBike";
    public static final String CHANGE_STATE_OF_BIKE = "changeStateOfBike";
    public static final String CHECK_IGNITION = "checkIgnition";
    public static final String QTAG_ADV_LIST = "QtagAdvList";
    public static final String QTAG_ADV_LIST_EXTRA = "QtagAdvListExtra";
    /**
     * BACKOFF_MULT, MAX_RETRIES and SOCKET_TIMEOUT_MS are plain ints; only the timeout states its
     * unit, 20000 ms being 20 seconds.
     */
    public static final int BACKOFF_MULT = 2;
    public static final int MAX_RETRIES = 2;
    public static final int SOCKET_TIMEOUT_MS = 20000;
    /**
     * Carries no unit in its name, unlike SOCKET_TIMEOUT_MS above, so the unit rests on the API
     * this number is passed to.
     */
    public static final int OK_HTTP_CONNECTION_TIMEOUT = 60;
    public static final String KEY_GATEWAY_TIMESTAMP = "GwTs";
    public static final String KEY_COMMAND_ID = "CmId";
    public static final String KEY_IS_EVENT = "isEvt";
    public static final String KEY_ACC_X = "AccX";
    public static final String KEY_ACC_Y = "AccY";
    public static final String KEY_ACC_Z = "AccZ";
    public static final String KEY_EMON_DATA = "MXEmon";
    public static final String KEY_AMP_ACCELX = "AmpAccelX";
    public static final String KEY_AMP_ACCELY = "AmpAccelY";
    public static final String KEY_AMP_ACCELZ = "AmpAccelZ";
    public static final String KEY_AMP_JERKX = "AmpJerkX";
    public static final String KEY_AMP_JERKY = "AmpJerkY";
    public static final String KEY_AMP_JERKZ = "AmpJerkZ";
    public static final String KEY_ACCEL_ENCODED_DATA = "AccEnc";
    public static final String KEY_LN_ENCODED = "LnEnc";
    public static final String KEY_ACCELEROMETER_DATA_HEADER = "AccData";
    public static final String KEY_START_ACC_X = "StAccX";
    public static final String KEY_START_ACC_Y = "StAccY";
    public static final String KEY_START_ACC_Z = "StAccZ";
    public static final String KEY_END_ACC_X = "EnAccX";
    public static final String KEY_END_ACC_Y = "EnAccY";
    public static final String KEY_END_ACC_Z = "EnAccZ";
    public static final String KEY_STD_DEV = "StdDev";
    public static final String KEY_GYRO_DATA = "MXGyro";
    public static final String KEY_SHOCK_DATA_HEADER = "JerkData";
    public static final String KEY_RAW_SHOCK_DATA = "MXAccel";
    public static final String KEY_TEMP_DATA_HEADER = "MXTempHum";
    public static final String KEY_MXTEMP_DATA_HEADER = "MXTempData";
    public static final String KEY_INTERNAL_TEMP_DATA_HEADER = "MXIntTemp";
    public static final String KEY_TRIGGER = "trigger";
    public static final String KEY_PROVIDER = "Prov";
    public static final String KEY_STATUS_CODE = "status_code";
    /**
     * Short field labels; KEY_LONGITUDE is "Long", which is separate from the longer extra key
     * LOCATION_DATA_LONG.
     */
    public static final String KEY_LATITUDE = "Lat";
    public static final String KEY_LONGITUDE = "Long";
    public static final String KEY_SPEED = "Spd";
    public static final String KEY_ACCURACY = "Accu";
    public static final String KEY_SOURCE = "Src";
    public static final String KEY_STD_DEV_ACCEL = "StdDevAccel";
    public static final String KEY_TEMPERATURE_DATA_HEADER = "TempData";
    public static final String KEY_MTAG_RAW_DATA = "MXRw";
    public static final String KEY_MTAG_DATA = "MXScan";
    public static final String KEY_NODE_ID = "NdId";
    public static final String KEY_NODE_LAST_COUNTER = "NdCount";
    public static final String KEY_NODE_RAW_DATA = "NdRw";
    /**
     * Node labels such as "Temp" and "Hum" are short, case-sensitive strings, so a reader matching
     * on them must use this exact case.
     */
    public static final String KEY_NODE_TEMPERATURE = "Temp";
    public static final String KEY_NODE_HUMIDITY = "Hum";
    public static final String KEY_NODE_SIGNAL_STRENGTH = "NdRssi";
    public static final String KEY_NODE_BATTERY = "NdBat";
    public static final String KEY_NODE_TIMESTAMP = "NdTs";
    public static final String KEY_NODE_EXCURSION_COUNT = "ExcCount";
    // Do not change the Node sensor label. It will impact the functionality
    public static final String KEY_NODE_PRESSURE = "Pressure";
    public static final String KEY_NODE_INTENSITY = "Intensity";
    public static final String KEY_NODE_GYRO_X = "GyroX";
    public static final String KEY_NODE_GYRO_Y = "GyroY";
    public static final String KEY_NODE_GYRO_Z = "GyroZ";
    public static final String KEY_NODE_TICKS = "NdTk";
    public static final String KEY_NODE_CLAMP_CURRENT1 = "ClAmp1";
    public static final String KEY_NODE_CLAMP_CURRENT2 = "ClAmp2";
    public static final String KEY_NODE_CLAMP_CURRENT3 = "ClAmp3";
    public static final String KEY_GATEWAY_ID = "GwId";
    public static final String KEY_EXCEPTION_DATA = "ExData";
    public static final String KEY_DATA_HEADER = "Data";
    public static final String KEY_GATEWAY_INFO_HEADER = "GwData";
    public static final String KEY_DOOR_ACTIVITY_DATA_HEADER = "DoorActData";
    public static final String KEY_LIGHT_DATA_HEADER = "MXLightData";
    public static final String KEY_HOP_DATA_HEADER = "MXHop";
    public static final String KEY_HOP_POWER_DATA_HEADER = "MXHopPw";
    public static final String KEY_HOP_SCAN_DATA_HEADER = "HopScan";
    public static final String KEY_MOTION_DATA_HEADER = "MXMot";
    public static final String KEY_ZONE_DATA_HEADER = "MXZone";
    public static final String KEY_ZMOD_DATA_HEADER = "MXZmod";
    public static final String KEY_PROBE_DATA_HEADER = "MXProbeData";
    public static final String KEY_RAW_DATA_HEADER = "RwData";
    public static final String KEY_LOCATION_DATA_HEADER = "LocData";
    public static final String KEY_HUMIDITY_DATA_HEADER = "HumData";
    public static final String KEY_DOOR_STATUS = "DoorSts";
    public static final String KEY_CHAR_FEEDBACK_DATA_HEADER = "CharFeed";
    public static final String KEY_SCAN_MAC_ID = "ScanId";
    public static final String KEY_TAG_TYPE = "TgTp";
    public static final String KEY_EFF_SIGNAL_STRENGTH = "effRssi";
    public static final String KEY_MAX_SIGNAL_STRENGTH = "maxRssi";
    public static final String KEY_MIN_SIGNAL_STRENGTH = "minRssi";
    public static final String KEY_SAMPLES = "Samples";
    public static final String KEY_MOBILE_CELL_LOCATION = "dBCellLoc";
    public static final String KEY_MOBILE_SIGNAL_STRENGTH = "dBCellSig";
    public static final String KEY_MOBILE_MCC = "dBCellMcc";
    public static final String KEY_WIFI_SIGNAL_STRENGTH = "dBWifiSig";
    /**
     * This value, "NetType", differs from KEY_MOBILE_NETWORK_TYPE only in the case of its first
     * letter; string equality is case-sensitive, so the two name separate fields.
     */
    public static final String KEY_CONNECTED_NETWORK_TYPE = "NetType";
    public static final String KEY_MOBILE_NETWORK_TYPE = "netType";
    public static final String KEY_UNIX_TIMESTAMP = "unixTimestamp";
    public static final String KEY_COMM_TYPE = "CommandType";
    public static final String KEY_ACTION_NAME = "actionName";
    public static final String KEY_RAW_SHOCK_VALUE = "RwShock";
    public static final String KEY_EXCEPTION_MESSAGE = "ExMsg";
    public static final String KEY_EXCEPTION_TYPE = "ExType";
    /**
     * this key about current include in which key is "GwA"
     * *
     */
    public static final String KEY_CURRENT = "GwA";
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_RECORD_KEY = "recKey";
    public static final String KEY_VERSION = "GwVer";
    public static final String KEY_MQTT_VERSION = "MqttVersion";
    public static final String KEY_VOLTAGE = "GwV";
    public static final String KEY_IS_POWERED = "GwIsPwr";
    public static final String KEY_ZMOD_VALUE = "zMod";
    public static final String KEY_LIGHT_VOLTAGE = "Vth";
    public static final String KEY_LIGHT_RANGE = "range";
    public static final String KEY_SBM_DATA_HEADER = "SBMData";
    public static final String KEY_SBM_PREVIOUS_STATE = "SBMPrevState";
    public static final String KEY_SBM_CURRENT_STATE = "SBMState";
    public static final String KEY_LAST_PARKED_LOCATION = "LastParkLoc";
    public static final String KEY_MX_SHOCK_DATA_HEADER = "MXShockData";
    public static final String KEY_MX_EXCEPTION = "MXExc";
    public static final String KEY_MX_BMP = "MXBmp";
    public static final String KEY_MX_EXCEPTION_VALUE = "Exception";
    public static final String KEY_NETWORK_INFO = "GwNetInfo";
    public static final String KEY_START_TIME = "StTs";
    public static final String KEY_GATEWAY_EPOCH = "GwEp";
    public static final String KEY_STD_DEV_X = "StdDevX";
    public static final String KEY_STD_DEV_Y = "StdDevY";
    public static final String KEY_STD_DEV_Z = "StdDevZ";
    public static final String KEY_GATEWAY_BATTERY = "GwBat";
    /**
     * These tag identifiers come in two lengths, two hex characters (ac, a8, c1, c2, c3) and four
     * (04AB, 05ab and the like), so a prefix or equality match must compare against the matching
     * length.
     */
    public static final String MXLTAG_UUID = "ac";
    /**
     * RawDataType.RAW_MX_DATA_TYPE is this same text with "00" in front, and RAW_MXL_DATA_TYPE is
     * MXLTAG_UUID with "00" in front.
     */
    public static final String MTAG_UUID = "a8";
    /**
     * Written in upper case while ACC_TAG_UUID and the others below are lower case, so a
     * case-sensitive comparison must bring the input to the matching case first.
     */
    public static final String QTAG_UUID = "04AB";
    public static final String ACC_TAG_UUID = "05ab";
    public static final String SH_TAG_UUID = "06ab";
    public static final String HOP_UUID = "c1";
    public static final String HOP_UUID_V2 = "c2";
    public static final String HOP_MOTION_UUID = "c3";
    public static final String LIS_SH_TAG_UUID = "07ab";
    public static final String MTAG_PROBE_UUID = "02b1";
    /**
     * Upper-case hex text of four characters, compared as a string rather than as a number.
     */
    public static final String COMPANY_IDENTIFIER = "8B12";
    public static final String MX_ACCEL_TAG_ADV = "MXLtagAdv";
    public static final String MTAG_ADV = "MtagAdv";
    public static final String MTAG_PROBE_ADV = "MtagProbeAdv";
    public static final String QTAG_ADV = "QtagAdv";
    public static final String QTAG_ADDR = "QtagAddr";
    public static final String TAG_ADVERTIMENT_COUNT = "JaaleeAdvertisementCount";
    public static final String ACC_TAG_ADV = "AcctagExtra";
    public static final String HOP_TAG_ADV = "HoptagAdv";
    public static final String SH_TAG_ADV = "ShTagExtra";
    public static final String SMARTBIKE_ADV = "SmartBikeAdv";
    public static final String QTAG_LIST_SAVED = "QtagListSaved";
    /**
     * Sixteen lower-case 'f' characters; QTAG_DATA_END_VAL and QTAG_DATA_TEMP_EMPTY (eight 'f's)
     * are longer and shorter runs of the same character, so which one matches depends on the
     * length of the text compared.
     */
    public static final String QTAG_DATA_END = "ffffffffffffffff";
    public static final String QTAG_DATA_END_VAL = "ffffffffffffffffffffffffffffffffffffffff";
    public static final String QTAG_DATA_TEMP_EMPTY = "ffffffff";
    /**
     * A run of '0' characters kept as text, so only a string equal in both length and content
     * matches it.
     */
    public static final String QTAG_EMPTY = "0000000000000000000000000000000000000000";
    /**
     * 15 * 60 is 900 seconds; converting it to milliseconds gives 900,000.
     */
    public static final long CONNECT_TAG_INTERVAL_SECONDS = 15 * 60;
    /**
     * 360 seconds is 6 minutes; like the discovery timeout below it is a long counted in seconds,
     * while SCAN_WINDOW and UART_DATA_TIMEOUT_MILLISECONDS count milliseconds.
     */
    public static final long CONNECT_GATT_TIMEOUT_INTERVAL_SECONDS = 360;
    /**
     * 20 seconds, far shorter than the 360-second connect timeout above.
     */
    public static final long CONNECT_GATT_DISCOVERY_TIMEOUT_INTERVAL_SECONDS = 20;
    public static final String TBOX_APP_LOG = "TBoxAppLog.txt";
    /**
     * The three flag values 5, 4 and 0 are distinct, so a single switch can tell them apart.
     */
    public static final int MTAG_UNCONNECTABLE_FLAG = 5;
    public static final int QTAG_CONNECTABLE_FLAG = 4;
    public static final int MTAG_IGNORE_UNCONNECTABLE_FLAG = 0;
    public static final String ADV_DATA = "AdvData"; // Use this as a key for received advertised data
    public static final String ACC_TAG_ADV_EXTRA = "AcctagAdvExtra";
    public static final String SMART_ADV_EXTRA = "SmartAdvExtrs";
    public static final String QTAG_ADV_EXTRA = "QtagAdvExtra";
    public static final String DEV_ADDRESS = "Address";
    public static final String DEV_NAME = "Name";
    public static final String ACC_TAG_SENSOR_ADV = "AcctagSensorExtra";
    public static final String QTAG_SENSOR_ADV = "QtagSensorExtra";
    public static final String MTAG_SENSOR_ADV = "MtagSensorExtra";
    public static final String AM_TAG_DATA_EXTRA = "am_tag_data_extra";
    public static final String AM_TAG_DATA = "AmTagData";
    public static final String DOOR_ACT_DATA_EXTRA = "door_act_data_extra";
    public static final String DOOR_ACT_MSG = "DoorActivityMessage";
    public static final String TAG_ADV = "TagAdv";
    public static final String DFU_ADV = "DfuAdv";
    public static final String QTAG_ALERT = "QtagAlert";
    public static final String HUMIDITY_BREACH = "humidity_breach";
    public static final String TEMP_BREACH = "temp_breach";
    public static final String SHOCK_BREACH = "shock_breach";
    public static final String KEY_LOCATION_ARRAY_KEY = "Loc";
    public static final String ACTION_ON_EXCEPTIOM = "com.cyvitix.onexception";
    public static final int DOOR_SENSE_COUNT = 10;
    public static final String ERROR_DATA = "error_data";
    public static final String ACC_TAG_SCAN_ADV_INTENT = "AcctagScanAdv";
    public static final String SHOCK_TAG_SYNC_ADV_INTENT = "ShTagSyncAdv";
    public static final String ACC_TAG_SYNC_ADV_INTENT = "AcctagSyncAdv";
    /**
     * Four distinct consecutive codes from 1 to 4; none of them is 0.
     */
    public static final int TREPN_BLE_SCAN_ON = 1;
    public static final int TREPN_BLE_SCAN_OFF = 2;
    public static final int TREPN_UPLOAD_DATA = 3;
    public static final int TREPN_GPS_DATA_RECEIVED = 4;
    /**
     * "status" here and KEY_COMMAND_STATUS ("Status") differ only in case and so name separate
     * keys.
     */
    public static final String KEY_STATUS = "status";
    public static final String STATUS_GEOFENCE = "intent_status_geofence";
    public static final String VALIDITY_GEOFENCE = "intent_validity_geofence";
    public static final String SET_GEOFENCE = "intent_set_geofence";
    public static final String BREACH_GEOFENCE = "intent_breach_geofence";
    public static final String BREACH_PARAMETERS = "breach_params";
    /**
     * The int literal 20 is converted to 20.0f at compile time.
     */
    public static final float BREACH_TEMPERATURE = 20;
    /**
     * Numerically equal to SCAN_WINDOW, 1,800,000, but typed int rather than long, which is well
     * within int range.
     */
    public static final int GATEWAY_MONITORING_APP_CHECK_INTERVAL = 1800000; /* 30 minutes interval */
    public static final int START_ON_REBOOT_DELAY = 10000; // 10 seconds delay
    public static final String MX_SCAN_MDBT = "com.cyvitix.intent.mxscan.mdbt";
    /**
     * SHOCK_FREQ and SHOCK_RES pair with LIS_SHOCK_FREQ and LIS_SHOCK_RES below as two sets of
     * float factors.
     */
    public static final float SHOCK_FREQ = 6.25f;
    /**
     * 0.015625 is exactly 1/64, so this float holds it with no rounding.
     */
    public static final float SHOCK_RES = 0.015625f;
    public static final float LIS_SHOCK_FREQ = 10.0f;
    /**
     * 0.064 has no exact binary form, so this float holds the nearest representable value and
     * products with it carry a small rounding error.
     */
    public static final float LIS_SHOCK_RES = 0.064f;
    /**
     * 5000 ms is 5 seconds, held as a long like SCAN_WINDOW.
     */
    public static final long UART_DATA_TIMEOUT_MILLISECONDS = 5000; // timeout value for UART data
    public static final String INTENT_START_GATEWAY_APP = "com.cyvitix.intent.start_gateway_app";
    public static final String STOP_SERVICES = "StopServices";
    public static final String INTENT_STOP_SERVICES = "com.cyvitix.intent.stop_services";
    public static final String COMMAND_SLEEP = "GwSleep";
    public static final String COMMAND_WAKE_UP = "AppWakeup";
    public static final String COMMAND_SHUTDOWN_APP = "AppShutdown";
    public static final String COMMAND_RESTART_APP = "AppRestart";
    /**
     * Not final, unlike COMMAND_SLEEP and the other command names beside it, so its value is read
     * at run time and can be reassigned.
     */
    public static String COMMAND_REBOOT_GATEWAY = "GwReboot";
    public static final String COMMAND_WHITELIST = "Wls";
    public static final String COMMAND_GPS_ON = "GwGpsOn";
    public static final String COMMAND_GPS_OFF = "GwGpsOff";
    public static final String COMMAND_DB_CLEAR = "GwDbClear";
    /**
     * KEY_COMMAND_STATUS through COMMAND_AIRPLANE_MODE are not final, so they are not compile-time
     * constants and cannot serve as switch case labels.
     */
    public static String KEY_COMMAND_STATUS = "Status";
    public static String KEY_COMMAND_PARAM = "CmData";
    public static String KEY_COMMAND_RESULT = "CmResult";
    public static String KEY_GATEWAY_MESSAGE = "CmMessage";
    public static String COMMAND_AIRPLANE_MODE = "GwAirplane";
    public static final String COMMAND_GATEWAY_PARAMS = "GwParam";
    public static final String COMMAND_GATEWAY_PERIPHERAL_CONTROL = "GwPeripheralCtrl";
    public static final String COMMAND_GATEWAY_FUNCTION = "GwFunc";
    /**
     * Final, while KEY_DATA_PACKET and KEY_MOTION just below are not.
     */
    public static final String KEY_COMMAND_TYPE = "CmTy";
    /**
     * Holds "CmParam", while KEY_COMMAND_PARAM holds "CmData", so the two names point at different
     * keys.
     */
    public static String KEY_DATA_PACKET = "CmParam";
    public static String KEY_MOTION = "Mot";
    public static final String COMMAND_AIRPLANE_OFF = "GwAirplaneOff";
    /**
     * These fetch actions are distinct strings from INTENT_GATEWAY_BREACH, INTENT_LOCATION_DATA
     * and INTENT_SENSOR_DATA above, so a receiver must register each action it handles separately.
     */
    public static final String INTENT_FETCH_BREACH_DATA = "com.cyvitix.intent.fetch_breach_data";
    public static final String INTENT_FETCH_LOCATION_DATA = "com.cyvitix.intent.fetch_location_data";
    public static final String INTENT_FETCH_SENSOR_DATA = "com.cyvitix.intent.fetch_sensor_data";
    public static final String INTENT_ENABLE_DFU = "com.cyvitix.intent.enable_dfu";
    public static final String INTENT_DISABLE_DFU = "com.cyvitix.intent.disable_dfu";
    public static final String INTENT_MQTT_RESPONSE = "com.cyvitix.intent.mqtt_response";
    public static final String INTENT_LOGOUT = "com.cyvitix.intent.logout";
    public static final String INTENT_PERMISSION_CHECK = "com.cyvitix.intent.permission_check";
    public static final String INTENT_RECEIVED_FETCH_DATA = "com.cyvitix.intent.received_fd";
    public static final String INTENT_CLEAR_ALARM = "com.cyvitix.intent.clear_alarm";
    public static final String INTENT_START_SCANNER = "com.cyvitix.intent.start_scanner";
    /**
     * The plain key "permission_check" is separate from the full action INTENT_PERMISSION_CHECK
     * above.
     */
    public static final String PERMISSION_CHECK = "permission_check";
    public static final String INTENT_ACTION_APP_VERSION = "com.cyvitix.intent.app_version";
    public static final String INTENT_CHECK_TAGSYNC_SERVICE = "com.cyvitix.intent.check.tagsync.service";
    public static final String INTENT_GATEWAY_RESTART = "com.cyvitix.intent.gateway_restart";
    public static final String INTENT_SERVICE_RESTART = "com.cyvitix.intent.restart_services";
    public static final String INTENT_STOP_SCAN = "com.cyvitix.intent.stop_scan";
    public static final String INTENT_MDBT_DATABASE_PATH = "com.cyvitix.action.mdbt_db_path";
    /**
     * A mixed-case plain key with no dotted prefix, matched exactly.
     */
    public static final String FLAG_SEND_DATA_CLOUD = "FlagPostDataToCloud";
    public static final String INTENT_TAGSYNC_RUNNING_STATUS = "com.cyvitix.intent.tagsync.running";
    public static final String INTENT_TAGSYNC_ERROR = "com.cyvitix.intent.tagsync_error";
    /**
     * APP_START_TIME and APP_END_TIME are lower-case snake_case keys, unlike the camel-case labels
     * used by most payload fields.
     */
    public static final String APP_START_TIME = "start_time";
    public static final String APP_END_TIME = "end_time";
    public static final String SENSOR_ID = "sensor_id";
    /**
     * KEY_CHAR_UUID and KEY_CHAR_VALUE are two separate keys, with no link kept between them.
     */
    public static final String KEY_CHAR_UUID = "char_uuid";
    public static final String KEY_CHAR_VALUE = "char_value";
}
