/*
 * Keeps the gateway's configuration in two private SharedPreferences files: one for general
 * settings and one for alarm flags, plus constants that serve as defaults and as preference keys.
 * Building an instance opens both files into static fields and then runs populateAppSettings. That
 * method writes a default under each listed key only when the key is absent, so stored values
 * survive restarts. It then loads the device credentials file through getSasKeyFromFile, which
 * copies the gateway id, hub host, SAS key and IP address into the settings, storing the last
 * three after Crypto.encrypt. The static accessors work only after at least one instance has been
 * constructed.
 */
package com.cyvitix.gateway_library.constants;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.cyvitix.gateway_library.utility.AzureCredentialsManager;
import com.cyvitix.gateway_library.utility.Crypto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mixes compile-time defaults, mutable static runtime state (last known location, network
 * addresses, bike state) and preference key names. The SharedPreferences handles are static, so
 * every instance and every static caller shares the handles opened by the most recent constructor
 * call.
 */
public class ApplicationSettings {
    public static final String MASTER_SERVER_ADDRESS = "master.example";
    /**
     * Starts empty and is changed elsewhere at runtime; getTaghubLoginUrl builds its URL from
     * whatever value it holds at call time.
     */
    public static String SERVER_ADDRESS = "";
    public static final String IOTHUB_HOST = "iothub.example";
    public static final String IOTHUB_SAS_KEY = "<IOTHUB_SAS_KEY>";
    public static final String APP_PREFERENCES = "ApplicationPreference";
    public static final String ALARM_PREFERENCES = "AlarmPreference";
    public static final boolean CRYPTO_ENABLED = false;

    /**
     * Seeded into INT_LOG_LEVEL as a long, so read that key with getAppSetting rather than
     * getAppSettingInt.
     */
    public static final long GATEWAY_LOG_LEVEL = 1L;

    public static String TAG_WHITELIST = "whitelist";

    //S1 scan period
    public static final long S1_SCAN_BLACKLIST_PERIOD = 135;

    //ACC
    public static final long ACC_SCAN_BLACKLIST_PERIOD = 10;

    public static final int BACKUP_MESSAGE_PERIOD = 2;

    public static final int BACKUP_UPLOAD_PERIOD = 4;

    //post tag data period
    public static final long POST_TAG_DATA_INTERVAL = 60;

    //LOC Scan interval
    public static final long LOC_SCAN_PERIOD = 170;

    public static String CONNECT_TO_THIS_SBM;

    //app restart
    public static final long APP_RESTART_PERIOD = 2;

    //app reboot
    public static final long APP_REBOOT_PERIOD = 3;

    //restart period for restarting bluetooth
    public static final long BLUETOOTH_RESTART_PERIOD = 30;

    //period for stopping bluetooth
    public static final long BLUETOOTH_STOP_PERIOD = 10;

    //bluetooth scan enable
    public static final boolean BLUETOOTH_ENABLED_DEFAULT = true;

    //network scan enable
    public static final boolean NETWORK_ENABLED_DEFAULT = true;

    //location scan enable
    public static final boolean LOCATION_ENABLED_DEFAULT = true;

    //for IOT mqtt
    public static final boolean MQTT_ENABLED_DEFAULT = true;

    //dfu flag
    public static final boolean DFU_ENABLED = false;

    public static final boolean ENABLE_PERIOD_SHUTDOWN_DEFAULT = true;

    public static final boolean WHITELIST_AM_ENABLED_DEFAULT = true;

    //Whitelist for ACC
    public static final String TAG_WHITELIST_AM = "";

    //Whitelist for Door Activated Acc Sensor
    public static final String TAG_WHITELIST_DOOR_ACT = "";

    public static final String DFU_HEX_FILE_NAME = "";

    public static int BIKE_STATE = -1;

    public static boolean WRITE_AFTER_AUTHORIZE = false;

    public static String BIKE_STATUS = "";

    public static String FIRMWARE_VERSION = "";

    public static final String APP_VERSION = "Gateway Service 0.7.19";


    public static String LAST_KNOWN_LOCATION = "";
    public static String LAST_KNOWN_LATITUDE = "";
    public static String LAST_KNOWN_LONGITUDE = "";
    public static String LAST_KNOWN_ACCURACY = "";

    public static String LAST_KNOWN_PROVIDER = "";
    public static long LAST_KNOW_LOCATION_TIME = 0;


    public static String NET_IPV6_ADDRESS = "null";
    public static String NET_IPV4_ADDRESS = "null";


    public static String IP_ADDRESS = "service.example:8080";

    public static final String GATEWAY_ID = "tbx-fx-10001";

    /**
     * Preference key names follow. The INT_, STRING_ and BOOL_ prefixes do not fix the stored
     * type: populateAppSettings stores most INT_ keys, such as INT_ACC_SCAN_PERIOD and
     * INT_MONITORING_ON, as longs, but stores INT_GO_ENABLED, INT_ALARM_COUNT and INT_ALARM_OFFSET
     * as ints. SharedPreferences throws ClassCastException when a key is read with a getter of a
     * different type than the one it was stored with.
     */
    public static String STRING_TAG_WHITELIST_AM = "string_tag_whitelist_am";
    public static String STRING_GATEWAY_ID = "string_gateway_id";
    public static String STRING_RSSI_SMARTBIKE = "string_rssi_bike";
    public static String STRING_CUSTOMER_NAME = "customer_name";
    public static String STRING_MOBILE_NUMBER = "string_mobile_number";


    public static String STRING_TAG_WHITELIST_DOOR_ACT = "string_tag_whitelist_door_act";
    public static String STRING_NEXT_ALARM = "string_next_alarm";
    public static String INT_ACC_SCAN_PERIOD = "int_get_acc_period";
    public static String INT_LOC_SCAN_PERIOD = "int_get_loc_period";
    public static String INT_APP_RESTART_PERIOD = "int_get_restart_period";
    public static String INT_APP_REBOOT_PERIOD = "int_get_reboot_period";
    public static String INT_RESTART_BLUETOOTH_PERIOD = "int_get_restart_bluetooth";
    public static String INT_STOP_BLUETOOTH_PERIOD = "int_get_stop_bluetooth";
    public static String INT_S1_SCAN_PERIOD = "int_get_san_period";
    public static String INT_GET_TAGS = "int_get_tags";
    public static String INT_WHITELIST_ENABLE = "int_get_whitelist_status";
    public static String INT_WHITELIST_LENGTH = "int_get_whitelist_length";
    public static String INT_LOG_LEVEL = "int_get_log_level";
    public static String STRING_SERVER_ADDRESS = "serverAddress";
    public static String STRING_IP_ADDRESS = "string_ip_address";
    public static String STRING_LOGIN_USERNAME = "user_name";
    public static String STRING_LOGIN_PASSWORD = "password";
    public static String STRING_API_KEY = "string_ap_key";
    public static String STRING_APK_UPDATE = "obj_apk_update";
    public static String STRING_DFU_HEX = "string_dfu_hex";
    public static String STRING_DFU_HEX_NAME = "string_dfu_hex_name";
    public static String STRING_DFU_SH_HEX_NAME = "string_dfu_hex_sh_name";
    public static String STRING_DFU_XT_HEX_NAME = "string_dfu_hex_xt_name";
    public static String STRING_DFU_MX_HEX_NAME = "string_dfu_hex_mx_name";
    public static String STRING_DFU_WHITELIST = "string_dfu_whitelist";

    public static String STRING_DATABASE_NAME = "string_database_name";
    public static String STRING_ANALYTICS_DATABASE_NAME = "string_analytics_database_name";
    public static String STRING_IOTHUB_SAS_KEY = "string_iothub_sas_key";
    public static String STRING_IOTHUB_HOST = "string_iothub_host";
    public static String STRING_GEOFENCE_LATITUDE = "string_geofence_latitude";
    public static String STRING_GEOFENCE_LONGITUDE = "string_geofence_longitude";
    public static String STRING_GEOFENCE_VALIDITY_TIME = "string_geofence_epoch";
    public static String STRING_GEOFENCE_RADIUS = "string_geofence_radius";

    public static String INT_BTSCAN_OFF = "int_btscan_off";
    public static String INT_BTSCAN_ON = "int_btscan_on";
    public static String INT_FETCH_RECORD_KEY = "int_fetch_record_key";
    public static String INT_FETCH_MDRECORD_KEY = "int_fetch_mdrecord_key";
    public static String INT_POST_TAG_DATA = "int_post_tag_data";
    public static String STRING_DATA_UPLOAD_DISABLED = "string_data_disabled";


    public static String INT_GO_ENABLED = "int_go_enable";
    public static String INT_LOC_BAIDU_ENABLED = "int_loc_baidu_enable";
    public static String INT_LOC_OFF_ENABLED = "int_loc_off_enable";
    public static String INT_LOC_OFF_PERIOD = "int_loc_off_period";
    public static String INT_ALARM_OFFSET = "int_alarm_offset";
    public static String INT_ALARM_COUNT = "int_alarm_count";
    public static String INT_MONITORING_INTERVAL = "string_monitoring_interval";
    public static String INT_MONITORING_ON = "string_monitoring_on";


    public static String BOOL_MQTT_ENABLED = "bool_mqtt_enable";
    public static String BOOL_NETWORK_ENABLED = "bool_network_enable";
    public static String BOOL_LOCATION_ENABLED = "bool_location_enable";
    public static String BOOL_BLUETOOTH_ENABLED = "bool_bluetooth_enabled";
    public static String BOOL_RAW_MX_ENABLED = "bool_raw_mx";
    public static String BOOL_PARSED_MX_ENABLED = "bool_parsed_mx";
    public static String BOOL_WHITELIST_AM_ENABLED = "bool_whitelist_enable";
    public static String BOOL_DFU_ENABLED = "bool_dfu_enable";
    public static String BOOL_ENABLE_PERIOD_SHUTDOWN = "string_enable_periodic_shutdown";


    public static String BOOL_CRYPTO = "bool_crypto";


    public static String BOOL_WIFI_HOTSPOT_CONFIGURED = "bool_hotspot_configured";
    public static String LONG_LOCATION_UPDATE_INTERVAL = "long_location_update_interval";

    public static Boolean connectionInitiated;
    /**
     * Used twice as a default. It is stored under LONG_LOCATION_UPDATE_INTERVAL as is, and divided
     * by six for INT_LOC_OFF_PERIOD, which gives 30 / 6 = 5 under long division.
     */
    public static final long LOCATION_UPDATE_INTERVAL = 30l;
    public static final long MONITORING_ON_INTERVAL_DEFAULT = 600;

    public static final long MONITORING_INTERVAL_DEFAULT = 1500;

    public static final long FETCH_MDRECORD_KEY_INTERVAL = 1800;
    public static final long FETCH_RECORD_KEY_INTERVAL = 3600;
    public static final long BTSCAN_OFF_INTERVAL = 45;
    public static final long BTSCAN_ON_INTERVAL = 1500;


    public static final int ALARM_OFFSET = 0;
    public static final int ALARM_COUNT = 12;
    public static final int RESTART_SCAN_PERIOD = 60;
    public static final int RESTART_DELAY_PERIOD = 20;
    /**
     * Null until the first constructor runs. Before that, containsKey, getAppSettingString and
     * getSharedPref throw NullPointerException.
     */
    public static SharedPreferences appSettings;
    //alarmsettings
    public static SharedPreferences alarmSettings;
    public static final long WHITELIST_FLAG = 1;
    /**
     * Needed by getAlarmSetting to reopen the alarm file and by getSasKeyFromFile to locate and
     * decrypt the credentials file.
     */
    public Context context;

    /**
     * Reports whether the general settings file holds the key under any type, including keys that
     * hold an empty string or false.
     */
    public static Boolean containsKey(String preference) {
        return appSettings.contains(preference);
    }

    /**
     * The context must be assigned before populateAppSettings runs, because that method and
     * getSasKeyFromFile use this.context. Each construction reloads defaults for any missing keys
     * and re-reads the credentials file.
     */
    public ApplicationSettings(Context context) {
        appSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        alarmSettings = context.getSharedPreferences(ALARM_PREFERENCES,Context.MODE_PRIVATE);
        this.context = context;
        populateAppSettings();
    }

    public static String getTaghubLoginUrl() {
        if (SERVER_ADDRESS == null)
            return null;
        else
            return "https://" + SERVER_ADDRESS + "/restservice/v1/d2c/thlogin";
    }


    /**
     * A missing key returns 0, so a stored 0 cannot be told apart from an absent key without
     * containsKey.
     */
    public Long getAppSetting(String setting) {
        return appSettings.getLong(setting, 0);
    }

    /**
     * Only for keys stored as ints, such as INT_ALARM_COUNT. A missing key returns 0.
     */
    public int getAppSettingInt(String setting) {
        return appSettings.getInt(setting, 0);
    }



    /**
     * Static so that getSharedPref can call it without an instance. A missing key returns the
     * empty string.
     */
    public static String getAppSettingString(String setting) {
        return appSettings.getString(setting, "");
    }

    /**
     * A missing key returns false.
     */
    public boolean getAppSettingBoolean(String setting) {
        return appSettings.getBoolean(setting, false);
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, so a later
     * contains or get in the same process already sees the value.
     */
    public void setAppSetting(String setting, Long value) {
        SharedPreferences.Editor editor = appSettings.edit();
        editor.putLong(setting, value);
        editor.apply();
    }

    /**
     * Copies every entry of the general settings file into a JSONObject and logs it under the
     * "sharedmap" tag. Values keep their stored types, so longs and ints appear as JSON numbers
     * and booleans as JSON booleans.
     */
    public JSONObject getAllSharedPrefs() {

        Map<String, ?> allEntries = appSettings.getAll();
        JSONObject jsonObject = new JSONObject(allEntries);
        Log.d("sharedmap", "" + jsonObject);
        return jsonObject;
    }



    /**
     * Chosen by Java overload resolution for int arguments, such as the literal 0 or ALARM_COUNT.
     * A long value, such as WHITELIST_FLAG, is boxed and goes to the Long overload instead.
     */
    public void setAppSetting(String setting,int data) {
        SharedPreferences.Editor editor = appSettings.edit();
        editor.putInt(setting, data);
        editor.apply();
    }

    /**
     * Writes to the separate alarm file through the static handle, which the constructor opened
     * and getAlarmSetting may have reopened since.
     */
    public void setAlarmSetting(String setting,boolean data) {
        SharedPreferences.Editor editor = alarmSettings.edit();
        editor.putBoolean(setting, data);
        editor.apply();
    }

    public boolean getAlarmSetting(String setting) {
        // Reopens the alarm file from this instance's context on every read and replaces the
        // shared static handle with the result.
        alarmSettings = context.getSharedPreferences(ALARM_PREFERENCES,Context.MODE_PRIVATE);
        return alarmSettings.getBoolean(setting,false);
    }

    /**
     * Also used by getSasKeyFromFile to store the encrypted strings that Crypto.encrypt returns.
     */
    public void setAppSetting(String setting, String value) {
        SharedPreferences.Editor editor = appSettings.edit();
        editor.putString(setting, value);
        editor.apply();
    }

    /**
     * Used both for boolean defaults and by getSasKeyFromFile to set BOOL_CRYPTO once it has
     * encrypted the credentials file.
     */
    public void setAppSetting(String setting, boolean value) {
        SharedPreferences.Editor editor = appSettings.edit();
        editor.putBoolean(setting, value);
        editor.apply();
    }

    /**
     * Each check writes a default only when the key is missing, so values the user or the server
     * has changed are never overwritten here. The chosen overload decides the stored type, and
     * getters must match it.
     */
    public void populateAppSettings() {
        // WHITELIST_FLAG is a long, so this key is stored as a long despite its INT_ prefix.
        if (!appSettings.contains(INT_WHITELIST_ENABLE)) {
            setAppSetting(INT_WHITELIST_ENABLE, WHITELIST_FLAG);
        }
        if (!appSettings.contains(INT_LOG_LEVEL)) {
            setAppSetting(INT_LOG_LEVEL, GATEWAY_LOG_LEVEL);
        }
        if (!appSettings.contains(INT_ACC_SCAN_PERIOD)) {
            setAppSetting(INT_ACC_SCAN_PERIOD, ACC_SCAN_BLACKLIST_PERIOD);
        }
        if (!appSettings.contains(INT_LOC_SCAN_PERIOD)) {
            setAppSetting(INT_LOC_SCAN_PERIOD, LOC_SCAN_PERIOD);
        }
        if (!appSettings.contains(INT_APP_RESTART_PERIOD)) {
            setAppSetting(INT_APP_RESTART_PERIOD, APP_RESTART_PERIOD);
        }
        if (!appSettings.contains(INT_APP_REBOOT_PERIOD)) {
            setAppSetting(INT_APP_REBOOT_PERIOD, APP_REBOOT_PERIOD);
        }
        if (!appSettings.contains(INT_RESTART_BLUETOOTH_PERIOD)) {
            setAppSetting(INT_RESTART_BLUETOOTH_PERIOD, BLUETOOTH_RESTART_PERIOD);
        }
        if (!appSettings.contains(INT_STOP_BLUETOOTH_PERIOD)) {
            setAppSetting(INT_STOP_BLUETOOTH_PERIOD, BLUETOOTH_STOP_PERIOD);
        }
        if (!appSettings.contains(INT_LOC_OFF_PERIOD)) {
            // Stores 5, that is 30 / 6, as a long.
            setAppSetting(INT_LOC_OFF_PERIOD, LOCATION_UPDATE_INTERVAL/6);
        }
        if (!appSettings.contains(INT_S1_SCAN_PERIOD)) {
            setAppSetting(INT_S1_SCAN_PERIOD, S1_SCAN_BLACKLIST_PERIOD);
        }
        if (!appSettings.contains(INT_POST_TAG_DATA)) {
            setAppSetting(INT_POST_TAG_DATA, POST_TAG_DATA_INTERVAL);
        }
        if (!appSettings.contains(INT_FETCH_RECORD_KEY)) {
            setAppSetting(INT_FETCH_RECORD_KEY, FETCH_RECORD_KEY_INTERVAL);
        }
        if (!appSettings.contains(INT_FETCH_MDRECORD_KEY)) {
            setAppSetting(INT_FETCH_MDRECORD_KEY, FETCH_MDRECORD_KEY_INTERVAL);
        }
        if (!appSettings.contains(INT_BTSCAN_OFF)) {
            setAppSetting(INT_BTSCAN_OFF, BTSCAN_OFF_INTERVAL);
        }
        if (!appSettings.contains(INT_BTSCAN_ON)) {
            setAppSetting(INT_BTSCAN_ON, BTSCAN_ON_INTERVAL);
        }
        if (!appSettings.contains(LONG_LOCATION_UPDATE_INTERVAL)) {
            setAppSetting(LONG_LOCATION_UPDATE_INTERVAL, LOCATION_UPDATE_INTERVAL);
        }

        if(!appSettings.contains(STRING_TAG_WHITELIST_AM)){
            setAppSetting(STRING_TAG_WHITELIST_AM,TAG_WHITELIST_AM);
        }

        if(!appSettings.contains(STRING_TAG_WHITELIST_DOOR_ACT)){
            setAppSetting(STRING_TAG_WHITELIST_DOOR_ACT,TAG_WHITELIST_DOOR_ACT);
        }
        if (!appSettings.contains(BOOL_BLUETOOTH_ENABLED)) {
            setAppSetting(BOOL_BLUETOOTH_ENABLED, BLUETOOTH_ENABLED_DEFAULT);
        }
        if (!appSettings.contains(STRING_DFU_HEX_NAME)) {
            setAppSetting(STRING_DFU_HEX_NAME, DFU_HEX_FILE_NAME);
        }

        if (!appSettings.contains(BOOL_DFU_ENABLED)) {
            setAppSetting(BOOL_DFU_ENABLED, DFU_ENABLED);
        }

        if (!appSettings.contains(BOOL_NETWORK_ENABLED)) {
            setAppSetting(BOOL_NETWORK_ENABLED, NETWORK_ENABLED_DEFAULT);
        }

        if (!appSettings.contains(BOOL_LOCATION_ENABLED)) {
            setAppSetting(BOOL_LOCATION_ENABLED, LOCATION_ENABLED_DEFAULT);
        }

        if (!appSettings.contains(BOOL_MQTT_ENABLED)) {
            setAppSetting(BOOL_MQTT_ENABLED, MQTT_ENABLED_DEFAULT);
        }

        // The literal 0 selects the int overload, so this key and the next two are stored as ints.
        if (!appSettings.contains(INT_GO_ENABLED)) {
            setAppSetting(INT_GO_ENABLED, 0);
        }

        if (!appSettings.contains(INT_LOC_OFF_ENABLED)) {
            setAppSetting(INT_LOC_OFF_ENABLED, 0);
        }

        if (!appSettings.contains(INT_LOC_BAIDU_ENABLED)) {
            setAppSetting(INT_LOC_BAIDU_ENABLED, 1);
        }

        if (!appSettings.contains(BOOL_PARSED_MX_ENABLED)) {
            setAppSetting(BOOL_PARSED_MX_ENABLED, true);
        }

        if (!appSettings.contains(BOOL_RAW_MX_ENABLED)) {
            setAppSetting(BOOL_RAW_MX_ENABLED, false);
        }

        if (!appSettings.contains(BOOL_WHITELIST_AM_ENABLED)) {
            setAppSetting(BOOL_WHITELIST_AM_ENABLED, true);
        }

        if (!appSettings.contains(INT_MONITORING_ON)) {
            setAppSetting(INT_MONITORING_ON, MONITORING_ON_INTERVAL_DEFAULT);
        }

        if (!appSettings.contains(INT_MONITORING_INTERVAL)) {
            setAppSetting(INT_MONITORING_INTERVAL, MONITORING_INTERVAL_DEFAULT);
        }


        if (!appSettings.contains(INT_ALARM_COUNT)) {
            setAppSetting(INT_ALARM_COUNT, ALARM_COUNT);
        }

        if (!appSettings.contains(INT_ALARM_OFFSET)) {
            setAppSetting(INT_ALARM_OFFSET, ALARM_OFFSET);
        }

        if (!appSettings.contains(BOOL_ENABLE_PERIOD_SHUTDOWN)) {
            setAppSetting(BOOL_ENABLE_PERIOD_SHUTDOWN, ENABLE_PERIOD_SHUTDOWN_DEFAULT);
        }

        if (!appSettings.contains(BOOL_ENABLE_PERIOD_SHUTDOWN)) {
            setAppSetting(BOOL_ENABLE_PERIOD_SHUTDOWN, ENABLE_PERIOD_SHUTDOWN_DEFAULT);
        }

        if (!appSettings.contains(BOOL_CRYPTO)) {
            setAppSetting(BOOL_CRYPTO, CRYPTO_ENABLED);
        }

        if (!appSettings.contains(STRING_DATABASE_NAME)) {
            setAppSetting(STRING_DATABASE_NAME, "iotNetworkData");
        }
        if (!appSettings.contains(STRING_ANALYTICS_DATABASE_NAME)) {
            setAppSetting(STRING_ANALYTICS_DATABASE_NAME, "iotAnalyticsData");
        }

        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runs last, after every default has been written, so a failure while reading credentials
        // leaves the defaults in place.
        getSasKeyFromFile();
    }


    //whitelist
    public void setWhitelistPref(Context context, String value) {
        // Writes under the literal key "whitelist", the same text as TAG_WHITELIST. The context
        // argument is not read.
        setAppSetting("whitelist", value);
    }

    /**
     * Static wrapper that ignores its context and reads through the shared handle, returning ""
     * for a missing key.
     */
    public static String getSharedPref(Context context, String key) {
        return getAppSettingString(key);
    }

    //alarm
    public void setAlarmPref(Context context, boolean value) {
        // Stores the flag under the fixed key "boolean_alarm" in the alarm file.
        setAlarmSetting("boolean_alarm", value);
    }

    /**
     * Always reads the fixed key "boolean_alarm" whatever key is passed, and returns false when it
     * is absent.
     */
    public boolean getAlarmSharedPref(Context context, String key) {
        return getAlarmSetting("boolean_alarm");
    }


    /**
     * Reads the credentials file "azure_creds.txt" from the app's private files directory. If the
     * text contains the STRING_GATEWAY_ID key, it is treated as plain JSON and the file is
     * rewritten encrypted; otherwise it is decrypted first. Either way, the four values are then
     * copied into the settings.
     */
    public void getSasKeyFromFile() {
        File root = context.getFilesDir();
        File credentialsFile = new File(root, "azure_creds.txt");
        // Lines are joined with '\n' appended after each one. If reading fails, the builder keeps
        // only what was read before the failure, and parsing still goes on below.
        StringBuilder text = new StringBuilder();
        try {
            // The reader is closed only on the normal path; an IOException skips br.close().
            BufferedReader br = new BufferedReader(new FileReader(credentialsFile));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            // A missing or unreadable file is passed to AzureCredentialsManager.manageAzureFile,
            // and then the method carries on to the parsing step with whatever text it has.
            AzureCredentialsManager.manageAzureFile(this.context);
            Log.e("fileIOException", e.toString());
        }

        // Reset before each branch. The four strings stay null if a getString call throws.
        JSONObject jsonObject = new JSONObject();
        String gatewayId = null;
        String iothubHost = null;
        String sasKey = null;
        String ipAddress = null;
        String decrypted = null;
        try {
            // A plain-text file still holds the gateway id key; otherwise it is already encrypted
            if (!text.toString().contains(STRING_GATEWAY_ID)) {
                // Decrypts the whole text and parses the result as JSON. Output that is not valid
                // JSON, or any of the four keys missing, ends in the JSONException handler.
                decrypted = Crypto.decrypt(this.context, text.toString());
                jsonObject = new JSONObject(decrypted);
                gatewayId = jsonObject.getString(STRING_GATEWAY_ID);
                iothubHost = jsonObject.getString(STRING_IOTHUB_HOST);
                sasKey = jsonObject.getString(STRING_IOTHUB_SAS_KEY);
                ipAddress = jsonObject.getString(STRING_IP_ADDRESS);
                // Only the gateway id is stored as read. Host, SAS key and IP address are stored
                // in their encrypted form, so readers must decrypt those three values.
                setAppSetting(STRING_GATEWAY_ID, gatewayId);
                setAppSetting(STRING_IOTHUB_HOST, Crypto.encrypt(this.context, iothubHost));
                setAppSetting(STRING_IOTHUB_SAS_KEY, Crypto.encrypt(this.context, sasKey));
                setAppSetting(STRING_IP_ADDRESS, Crypto.encrypt(this.context, ipAddress));
            } else if (text.toString().contains(STRING_GATEWAY_ID)) {
                // Parses before rewriting, so text that is not valid JSON leaves the file
                // unchanged and goes to the JSONException handler.
                jsonObject = new JSONObject(text.toString());
                // The file is overwritten with its encrypted form before the four keys are read.
                // If a key is missing, the file is already encrypted and the next run takes the
                // decrypt branch.
                Crypto.writeToFile(credentialsFile, Crypto.encrypt(this.context, text.toString()));
                // Marks that the credentials are now held encrypted. This replaces the
                // CRYPTO_ENABLED default written by populateAppSettings.
                setAppSetting(BOOL_CRYPTO, true);
                gatewayId = jsonObject.getString(STRING_GATEWAY_ID);
                iothubHost = jsonObject.getString(STRING_IOTHUB_HOST);
                sasKey = jsonObject.getString(STRING_IOTHUB_SAS_KEY);
                ipAddress = jsonObject.getString(STRING_IP_ADDRESS);
                setAppSetting(STRING_GATEWAY_ID, gatewayId);
                setAppSetting(STRING_IOTHUB_HOST, Crypto.encrypt(this.context, iothubHost));
                setAppSetting(STRING_IOTHUB_SAS_KEY, Crypto.encrypt(this.context, sasKey));
                setAppSetting(STRING_IP_ADDRESS, Crypto.encrypt(this.context, ipAddress));
            }

        } catch (JSONException e) {
            // Both JSON errors and null values go through the same path:
            // AzureCredentialsManager.manageAzureFile, then a log entry. Settings written before
            // the failure stay stored.
            AzureCredentialsManager.manageAzureFile(this.context);
            Log.e("fileJSONException", e.toString());
        } catch (NullPointerException e) {
            AzureCredentialsManager.manageAzureFile(this.context);
            Log.e("fileJSONException", e.toString());
        } finally {

        }

    }


}
