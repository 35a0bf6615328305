/*
 * Keeps the app's settings. Key-name strings and default values are used with a private
 * SharedPreferences file named "ApplicationPreference", and mutable static fields hold runtime
 * state. Constructing an instance binds the shared static appSettings handle to that file and then
 * writes a default for each listed key not yet stored. The instance getters and setters therefore
 * work only after some constructor call has run. A second group of methods reads and writes the
 * default shared preferences file instead, under fixed literal keys. Two URL builders derive
 * endpoints from the static SERVER_ADDRESS and return null until it is set.
 */
package com.cyvitix.smartBike;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyvitix.gateway_library.utility.Crypto;

import java.util.HashMap;

public class ApplicationSettings {
    public static final String APP_PREFERENCES = "ApplicationPreference";
    
    // Application Settings variables
    public static final String APP_VERSION = "SmartBike 1.4.1";
    /**
     * Static, so every instance and every caller share one handle. Each constructor call or
     * ClearApplicationSettings call reassigns it, and it stays null until the first of them runs.
     */
    public static SharedPreferences appSettings;

    public ApplicationSettings(Context context) {
        appSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // Must follow the assignment above, because populateAppSettings reads and writes through
        // appSettings.
        populateAppSettings();
    }

    // App setting variables
    public static String LOGIN_USERNAME = "user_name";
    public static String LOGIN_COUNTRY_CODE = "selected_country_code";
    public static String LOGIN_MOBILE_NUMBER = "string_mobile_number";
    public static String LOGIN_EMAIL_ID = "email_id";
    public static String LOGIN_USER_ID = "userID";
    public static String STRING_LOGIN_PASSWORD = "password";
    public static String STRING_CUSTOMER_NAME = "customer_name";

    public static String PRIMARY_COUNTRY_CODE = "primaryCountryCode";
    public static String PRIMARY_EMAIL_ID = "primaryEmailId";
    public static String PRIMARY_PHONE_NUMBER = "primaryPhoneNumber";
    public static String PRIMARY_USERID = "primaryUserId";
    public static String PRIMARY_USERNAME = "primaryUsername";
    public static String SECONDARY_COUNTRY_CODE = "secondaryCountryCode";
    public static String SECONDARY_EMAIL_ID = "secondaryEmailId";
    public static String SECONDARY_PHONE_NUMBER = "secondaryPhoneNumber";
    public static String SECONDARY_USERID = "secondaryuserId";
    public static String SECONDARY_USERNAME = "secondaryUsername";
    public static String TERTIARY_COUNTRY_CODE = "tertiaryCountryCode";
    public static String TERTIARY_EMAIL_ID = "tertiaryEmailId";
    public static String TERTIARY_PHONE_NUMBER = "tertiaryPhoneNumber";
    public static String TERTIARY_USERID = "tertiaryUserId";
    public static String TERTIARY_USERNAME = "tertiaryUsername";

    public static String STRING_UUID = "string_uuid";
    public static String STRING_UKEY = "string_ukey";
    public static String STRING_UPLOAD_URI = "uploaLAST_KNOWN_LOCATION_TIMESTAMPd_uri";
    public static String STRING_BIKE_ON_STATUS = "string_bike_on";
    public static String INT_POST_TAG_DATA = "int_post_data_period";
    public static String STRING_COMPANY_NAME = "string_company_name";

    public static String BARCODE_ID_PERSIST = "barcodesbm";
    public static String STATE_OF_SBM_TAG = "";
    public static String STATE_OF_BUTTON = "";
    public static String BARCODE_ID_OF_SBM = "";
    public static String CONNECTED_DEVICE_ADDRESS = "";
    public static String CONNECT_TO_THIS_SBM;
    public static String STRING_PIN = "string_pin";
    public static String STRING_GEOFENCE_RADIUS = "string_geofence_radius";
    public static String STRING_GEOFENCE_LATITUDE = "string_geofence_latitude";
    public static String STRING_GEOFENCE_LONGITUDE = "string_geofence_longitude";
    public static String STRING_GEOFENCE_VALIDITY_TIME = "string_geofence_epoch";
    public static String STRING_RSSI_SMARTBIKE = "string_rssi_bike";
    // Bike settings access keys
    public static String BIKE_SETTINGS_VIEW_ACCESS = "bikeSettingsViewAccess";
    public static String BIKE_SETTINGS_EDIT_ACCESS = "bikeSettingsEditAccess";

    // Setting variables
    public static boolean UI_ENABLED_FLAG = true;
    public static boolean LOCATION_ENABLED = true;
    public static boolean BARCODE_ENABLED = true;
    public static boolean BARCODE_SCAN = false;
    public static boolean CLICK_PICTURE_MODE = true;
    public static boolean IGNORE_UNCONNECTABLE_ENABLED = true;
    public static final String MASTER_SERVER_ADDRESS = "central.server.example";
    public static boolean ALERT_ENABLED = false;
    public static boolean LOGOUT_ENABLED = true;
    public static boolean GRAPH_ACTIVITY_ENABLED = true;
    public static boolean ENDTRIP_BUTTON_ENABLED = true;
    public static boolean ENDTAG_BUTTON_ENABLED = false;
    public static boolean ENDTAG_BARCODESCAN_ENABLED = true;
    public static boolean START_STOP_BUTTON_CLICKABLE = false;
    public static boolean END_TRIP_ENABLED = true;
    public static boolean BARCODE_MATCH_ENABLED = true;
    public static boolean SHIPMENT_VIEW_ENABLED = false;

    // Program variables
    public static HashMap<String, String> CLIENT_MAP = new HashMap<>();
    public static String LAST_KNOWN_LATITUDE = "";
    public static String LAST_KNOWN_LONGITUDE = "";
    public static String LAST_KNOWN_LOC_TIMESTAMP = "";
    public static String LAST_KNOWN_PROVIDER = "";
    public static String LAST_KNOWN_ACCURACY = "";
    public static long LAST_KNOW_LOCATION_TIME;
    public static String BIKE_STATUS = "";
    public static String GEOFENCE_STATUS = "";
    public static int BIKE_ON_STATUS = -1;
    public static int BIKE_STATE = 0;
    public static boolean TAG_CONNECTED = false;
    public static boolean FLAG_FOR_RESTART_STOP_SERVICE= true;

    public static String LONG_LAST_LOGIN = "last_login";
    public static String LONG_LAST_SCAN = "last_scan";

    public static long DEFAULT_LAST_LOGIN = 0L;
    public static long DEFAULT_LAST_SCAN = 0L;
    /**
     * A long, so populateAppSettings stores it through the Long overload under the
     * STRING_RSSI_SMARTBIKE key. It must be read back with getAppSetting, not getAppSettingString.
     */
    public static long DEFAULT_BIKE_RSSI_VALUE = -80;

    public static String LAST_KNOWN_LOCATION = "";

    public static String ACCESS_TOKEN = "accesstoken";
    public static String  REFRESH_TOKEN = "refreshtoken";
    public static boolean REFRESH_TOKEN_FLAG;
    public static String BOOL_AUTH_EXPIRED = "bool_auth_expired";
    public static String BOOL_IOT_DEVICE_DELETED = "bool_device_deleted";

    public static String PERSIST_SBM = "persistsbm";
    public static String SBM_ID = "sbmid";
    public static String SBM_LIST = "sbmList";

    /**
     * Empties only the "ApplicationPreference" file, not the default preferences file. apply()
     * writes to disk asynchronously. Defaults are not written again, so getters return 0, "" or
     * false until another constructor call repopulates the file.
     */
    public void ClearApplicationSettings(Context context) {
        appSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appSettings.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Falls back to 0 when the key is absent. SharedPreferences throws ClassCastException if the
     * key holds another type, so each key must be read with the getter matching the type it was
     * stored with.
     */
    public Long getAppSetting(String key) {
        return appSettings.getLong(key, 0);
    }

    public int getAppSettingInt(String key) {
        return appSettings.getInt(key, 0);
    }

    public String getAppSettingString(String key) {
        return appSettings.getString(key, "");
    }

    public boolean getAppSettingBoolean(String key) {
        return appSettings.getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread. A null Long throws NullPointerException
     * when it is unboxed for putLong.
     */
    public void setAppSetting(String key, Long value) {
        SharedPreferences.Editor editor = appSettings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Used for int-typed keys such as INT_POST_TAG_DATA and TENANT_ID, which populateAppSettings
     * stores through this overload.
     */
    public void setAppSetting(String key, int value) {
        SharedPreferences.Editor editor = appSettings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void setAppSetting(String key, String value) {
        SharedPreferences.Editor editor = appSettings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void setAppSetting(String key, boolean value) {
        SharedPreferences.Editor editor = appSettings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * After removal, the typed getters return their fallback values (0, "" or false) for this key.
     */
    public void deleteAppSetting(String key) {
        SharedPreferences.Editor editor = appSettings.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * containsKey lets callers tell a stored default such as 0 or "" apart from a key that was
     * never written.
     */
    public Boolean containsKey(String key) {
        return appSettings.contains(key);
    }

    /**
     * Written as an int under TENANT_ID on first run, so it is read with getAppSettingInt.
     */
    public static int DEFAULT_TENANT_ID = 1;
    public static String TENANT_ID = "tenant_id";

    // Shared Prefrence Settings
    public static String GATEWAY_ID = null;
    /**
     * These start as null and are set only by code outside this class. getLoginUrl and
     * getExceptionUrl depend on SERVER_ADDRESS being non-null.
     */
    public static String IOTHUB_SAS_KEY = null;
    public static String IOTHUB_HOST = null;
    public static String SERVER_ADDRESS = null;

    /**
     * Writes the three values to the default preferences file, not the app file, each with its own
     * edit and apply(). The static IOTHUB_SAS_KEY, GATEWAY_ID and IOTHUB_HOST fields are not
     * updated. The values are read back with getSharedPref using "sasKey", "gatewayId" and
     * "iotHost".
     */
    public static void setIothubSasKeyPref(Context context, String SasKey, String gatewayId, String iotHost) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sasKey", SasKey).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("gatewayId", gatewayId).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("iotHost", iotHost).apply();
    }

    /**
     * Uses commit(), unlike its neighbours, so the whitelist is on disk before this method
     * returns.
     */
    public void setWhitelistPref(Context context, String list) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("whitelist", list).commit();
    }

    public void setBikelistPref(Context context, String list) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("bikelist", list).apply();
    }

    /**
     * Stores the address only in the default preferences. The URL builders read the static
     * SERVER_ADDRESS field, so they are unaffected until that field is set separately.
     */
    public static void setServerAddressPref(Context context, String address) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("serverAddress", address).apply();
    }

    /**
     * Reads only the default preferences file and returns "" when the key is absent. It cannot see
     * keys written through setAppSetting, which live in the "ApplicationPreference" file.
     */
    public static String getSharedPref(Context context, String prefKey) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(prefKey, "");
    }

    public void setUserNamePref(Context context, String userName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("userName", userName).apply();
    }

    /**
     * Stores the value returned by Crypto.encrypt under the "password" key of the default
     * preferences file. That is a different file from any value stored under the same key name
     * through setAppSetting.
     */
    public void setUserKeyPref(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(STRING_LOGIN_PASSWORD, Crypto.encrypt(context, key)).apply();
    }

    public static String TAG_WHITELIST = "whitelist";
    public  static  String INT_WHITELIST_LENGTH = "int_get_whitelist_length";

    // Writes default values for any settings not yet stored
    private void populateAppSettings() {
        if (!appSettings.contains(LOGIN_USERNAME)) setAppSetting(LOGIN_USERNAME, "");
        if (!appSettings.contains(LONG_LAST_LOGIN)) setAppSetting(LONG_LAST_LOGIN, DEFAULT_LAST_LOGIN);
        if (!appSettings.contains(LONG_LAST_SCAN)) setAppSetting(LONG_LAST_SCAN, DEFAULT_LAST_SCAN);

        if (!appSettings.contains(BOOL_BARCODE_MATCH_ENABLED)) setAppSetting(BOOL_BARCODE_MATCH_ENABLED, BARCODE_MATCH_ENABLED);
        // POST_DATA_PERIOD is an int, so a fresh install stores 60 under "int_post_data_period" as
        // an int.
        if (!appSettings.contains(INT_POST_TAG_DATA)) setAppSetting(INT_POST_TAG_DATA, POST_DATA_PERIOD);
        if (!appSettings.contains(BOOL_END_TRIP)) setAppSetting(BOOL_END_TRIP, END_TRIP_ENABLED);
        //bool_shipment_view
        if (!appSettings.contains(BOOL_SHIPMENT_VIEW)) setAppSetting(BOOL_SHIPMENT_VIEW, SHIPMENT_VIEW_ENABLED);
        if (!appSettings.contains(BOOL_UI)) setAppSetting(BOOL_UI, UI_ENABLED_FLAG);
        if (!appSettings.contains(BOOL_BARCODE)) setAppSetting(BOOL_BARCODE, BARCODE_ENABLED);
        if (!appSettings.contains(BOOL_IGNORE_UNCONNECTABLE)) setAppSetting(BOOL_IGNORE_UNCONNECTABLE, IGNORE_UNCONNECTABLE_ENABLED);
        if (!appSettings.contains(BOOL_CLICK)) setAppSetting(BOOL_CLICK, CLICK_PICTURE_MODE);
        if (!appSettings.contains(BOOL_LOCATION)) setAppSetting(BOOL_LOCATION, LOCATION_ENABLED);
        // A fresh install stores 432000 as a long under "long_logout", which is 432000 / 86400 = 5
        // days.
        if (!appSettings.contains(LONG_LOGOUT)) setAppSetting(LONG_LOGOUT, SESSION_TIME_SECONDS);
        if (!appSettings.contains(BOOL_LOGOUT)) setAppSetting(BOOL_LOGOUT, LOGOUT_ENABLED);
        if (!appSettings.contains(BOOL_ALERT)) setAppSetting(BOOL_ALERT, ALERT_ENABLED);
        if (!appSettings.contains(BOOL_GRAPH_VIEW)) setAppSetting(BOOL_GRAPH_VIEW, GRAPH_ACTIVITY_ENABLED);
        if (!appSettings.contains(BOOL_ENDTRIP_VIEW)) setAppSetting(BOOL_ENDTRIP_VIEW,ENDTRIP_BUTTON_ENABLED);
        if (!appSettings.contains(BOOL_ENDTAG_VIEW)) setAppSetting(BOOL_ENDTAG_VIEW,ENDTAG_BUTTON_ENABLED);
        if (!appSettings.contains(BOOL_ENDTAG_BARCODESCAN)) setAppSetting(BOOL_ENDTAG_BARCODESCAN,ENDTAG_BARCODESCAN_ENABLED);
        // Stored as an int, so a fresh install holds 1 under "tenant_id".
        if (!appSettings.contains(TENANT_ID)) setAppSetting(TENANT_ID, DEFAULT_TENANT_ID);
        // Although the key name starts with STRING_, the value is stored as the long -80.
        if (!appSettings.contains(STRING_RSSI_SMARTBIKE)) setAppSetting(STRING_RSSI_SMARTBIKE, DEFAULT_BIKE_RSSI_VALUE);
    }

    //App settings variables
    public static String BREACH_GEOFENCE_VALUE;
    public static boolean WRITE_AFTER_AUTHORIZE = false;

    public static int POST_DATA_PERIOD = 60;

    /**
     * 432000 seconds equals 5 days. populateAppSettings writes this value only when LONG_LOGOUT is
     * not yet stored.
     */
    public static long SESSION_TIME_SECONDS = 432000; // seconds
    public static long STOP_SERVICES_PERIOD = 1200;
    public static long RESTART_SERVICES_PERIOD = 120;
    public static long FETCH_RECORDKEY_PERIOD = 30;
    public static boolean LOGIN_FLAG = false;
    public static boolean SESSION_FLAG = false;

    public static String LONG_LOGOUT = "long_logout";
    public static String BOOL_ALERT = "bool_alert";
    public static String BOOL_UI = "bool_ui";
    public static String BOOL_BARCODE = "bool_barcode";
    public static String BOOL_CLICK = "bool_click";
    public static String BOOL_IGNORE_UNCONNECTABLE = "bool_ignore_uncon";
    public static String BOOL_LOCATION = "bool_location";
    public static String BOOL_LOGOUT = "bool_logout";
    public static String BOOL_GRAPH_VIEW = "bool_graph_view";
    public static String BOOL_ENDTRIP_VIEW = "bool_endtrip_view";
    public static String BOOL_ENDTAG_VIEW = "bool_endtag_view";
    public static String BOOL_ENDTAG_BARCODESCAN = "bool_endtag_barcodescan";
    public static String BOOL_END_TRIP = "bool_end_trip";
    public static String BOOL_BARCODE_MATCH_ENABLED = "bool_barcode_match";
    public static String BOOL_SHIPMENT_VIEW = "bool_shipment_view";

    public static String BOOL_PIN_CREATED = "bool_pin_created";

    public static String getLoginUrl() {
        if (SERVER_ADDRESS != null) {
            return "https://" + SERVER_ADDRESS + ":8080/restservice/v1/d2c/taglinkLogin";
        } else {
            return null;
        }
    }

    public static String getExceptionUrl() {
        if (SERVER_ADDRESS != null) {
            return "http://" + SERVER_ADDRESS + "/restservice/v1/d2c/exception";
        } else {
            return null;
        }
    }

    /**
     * A key name for use with the setAppSetting and getAppSetting methods. It is not the exception
     * text itself.
     */
    public static String LAST_KNOWN_EXCEPTION = "last_known_exception";
}
