/*
 * Static helpers used across the app: a delayed callback on a Handler, in-process broadcasts, date
 * formatting and parsing (mostly in UTC), hex, byte and character conversions, permission and
 * network checks, running-service lookups and bonded Bluetooth devices. The two JSON helpers work
 * as a pair. extractSBMTree turns the stored SBM_LIST string into SbmList objects, each with a
 * parsed user list. setUpUserList then takes one of those objects and writes its primary,
 * secondary and tertiary users into ApplicationSettings. The only shared member is the DATEFORMAT
 * constant; there is no mutable state.
 */
package com.cyvitix.smartBike;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyvitix.smartBike.Model.SbmList;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class Utils {

    /**
     * Pattern used by getUtcDatetimeAsString; the other UTC formatters repeat the same pattern as
     * a literal, so changing this constant does not change them.
     */
    public static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * This is used to delay any task using postDelayed handler.
     * @param secs
     * @param delayCallback
     */
    public static void delay(int secs, DelayCallback delayCallback){
        // The no-argument Handler binds to the calling thread's Looper, so afterDelay later runs
        // on that same thread, and calling this from a thread without a Looper throws.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                delayCallback.afterDelay();
            }
        }, secs * 1000); // afterDelay will be executed after (secs*1000) milliseconds.
    }

    /**
     * Interface class to create callback after delaying any task
     */
    public interface DelayCallback{
        void afterDelay();
    }

    /**
     * This is send local broadcast.
     * @param context
     * @param EVENT_NAME
     * @param MESSAGE
     */
    public static void sendLocalBroadcast(Context context, String EVENT_NAME, String MESSAGE) {
        // Receivers must register for EVENT_NAME as the intent action and read the text from the
        // "message" extra.
        Intent intent = new Intent(EVENT_NAME);
        intent.putExtra("message", MESSAGE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * This is send local broadcast.
     * @param context
     * @param EVENT_NAME
     * @param MESSAGE
     */
    public static void sendLocalBroadcast(Context context, String EVENT_NAME, long MESSAGE) {
        Intent intent = new Intent(EVENT_NAME);
        // The value is stored as a long extra under the same "message" key, so receivers must read
        // it with getLongExtra rather than as a string.
        intent.putExtra("message", MESSAGE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * This is send local broadcast.
     * @param context
     * @param EVENT_NAME
     * @param KEY
     * @param MESSAGE
     */
    public static void sendLocalBroadcast(Context context, String EVENT_NAME, String KEY, String MESSAGE) {
        Intent intent = new Intent(EVENT_NAME);
        // Unlike the other two overloads, the caller picks the extra key, so the receiver must use
        // that same KEY.
        intent.putExtra(KEY, MESSAGE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * This is used to convert int to ascii value
     * @param value
     * @return
     */
    public static String intToAscii(int value) {
        // Only the low 16 bits are used, high byte first: 0x1234 gives the character 0x12 followed
        // by 0x34.
        StringBuilder sbu = new StringBuilder(2);
        for (int i = 1; i >= 0; i--) {
            sbu.append((char) ((value >> (8 * i)) & 0xff));
        }
        return sbu.toString();
    }

    /**
     * This is used to get date and time from unix timestamp
     * @param unixTimestamp
     * @return
     */
    public static String getDateTimeFromUnixTimestamp(long unixTimestamp) {
        long unixSeconds = unixTimestamp;
        Date date = new Date(unixSeconds * 1000L); // convert seconds to milliseconds
        // Uses the device's default time zone and a 12-hour clock with AM/PM, so the same
        // timestamp prints differently on phones set to different zones.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy hh:mm a"); // the format of your date
        String formattedDate = sdf.format(date);
        return formattedDate;
    }

    /**
     * This is used to get date and time from unix timestamp
     * @param unixTimestamp
     * @return
     */
    public static String getUtcDatetimeFromUnixTimestamp(long unixTimestamp) {
        long unixSeconds = unixTimestamp;
        // The input is in seconds: 86400 gives "1970-01-02 00:00:00" because the zone is fixed to
        // UTC below.
        Date date = new Date(unixSeconds * 1000L); // convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // the format of your date
        sdf.setTimeZone(TimeZone.getTimeZone("UTC")); // give a timezone reference for formatting
        String formattedDate = sdf.format(date);
        return formattedDate;
    }


    /**
     * This is used to get location date and time from unix timestamp
     * @param unixTimestamp timestamp in milliseconds
     * @return
     */
    public static String getUtcLocationDatetimeFromUnixTimestamp(long unixTimestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // the format of your date
        sdf.setTimeZone(TimeZone.getTimeZone("UTC")); // give a timezone reference for formatting
        // Unlike getUtcDatetimeFromUnixTimestamp, the value is taken as milliseconds and is not
        // multiplied by 1000, so 86400000 gives "1970-01-02 00:00:00".
        String formattedDate = sdf.format(new Date(unixTimestamp));
        return formattedDate;
    }

    /**
     * This is used to get utc datetime stamp
     * @return
     */
    public static String getUtcDatetimeAsString() {
        final SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String utcTime = sdf.format(new Date());
        return utcTime;

    }

    /**
     * This function will get device name
     * @return
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Manufacturer and model are joined with no separator between them.
        String deviceName = manufacturer + model;
        return deviceName == null ? "" : deviceName;
    }

    public static String getISO8601StringForDate(Date date) {
        // The Z is a quoted literal, so it is only correct because the zone is set to UTC on the
        // next line.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(date);
    }


    public static String getDate(String dateInString) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = null;
        try {
            // DateFormat.parse reads from the start of the text and may stop before its end, so
            // trailing text after a valid yyyy-MM-dd date is ignored.
            date = formatter.parse(dateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The date is parsed as UTC midnight, but Date.toString renders it in the device's zone.
        // West of UTC it can show the previous day. Text not in that form gives "".
        return date != null ? date.toString() : "";
    }

    public static String getTime(String time) {

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = null;
        try {
            date = formatter.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // With no date part, the parsed time falls on 1 January 1970 UTC. Text not in that form
        // gives "".
        return date != null ? date.toString() : "";
    }

    /**
     * @param dateTime e.g. "2016-07-18T19:08:40"
     * @param timeZone time zone id used for parsing
     * @return seconds, or null if dateTime is null or cannot be parsed
     */
    public static Integer tsToSec8601(String dateTime, String timeZone) {
        if (dateTime == null) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // An unknown zone ID makes TimeZone.getTimeZone fall back to GMT rather than fail.
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
            Date date = format.parse(dateTime);

            long ms = date.getTime();
            Log.d("unixTime", ms/1000   +"");
            // Milliseconds are divided down to whole seconds: "1970-01-01T00:01:40" with "UTC"
            // gives 100.
            return (int) (ms / 1000);
        } catch (ParseException ex) {
        }
        return null;
    }

    public static boolean hasPermission(Context context, String permission) {

        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);

    }

    public static boolean hasPermissions(Context context, String... permissions) {
        boolean hasAllPermissions = true;
        // Every permission is checked even after a failure. An empty argument list leaves the
        // result true.
        for (String eachPermission : permissions) {
            boolean hasThisPermission = hasPermission(context, eachPermission);
            if (!hasThisPermission) {
                hasAllPermissions = false;
            }
        }

        return hasAllPermissions;
    }


    public static Boolean checkInternetConnection(Context context) {
        // check network connection first, then actual internet access
        if (isConnectedToNetwork(context)) {
          // The network probe's doInBackground is called directly, so it runs on the calling
          // thread and its result alone decides the return once a network is present.
          boolean success = new CheckNetworkAccess().doInBackground();
            Log.d("success", success+"");
            if (success) {
              return  true;
            }
        }
        return false;
    }

    public static Boolean isConnectedToNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A missing active network gives false, and a network that is still connecting already
        // counts as connected.
        return (activeNetwork != null) && activeNetwork.isConnectedOrConnecting();
    }

    public static byte[] asBytes(String s) {
        // Each pair of hex digits becomes one byte: "0aff" gives {0x0a, (byte) 0xff}. With an odd
        // length the last digit is dropped, and a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < s.length() / 2; i++) {
            bytes[i] = (byte) (Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16) & 0xFF);
        }
        return bytes;
    }

    public static List<SbmList> extractSBMTree(ApplicationSettings applicationSettings) {
        String sbmList = applicationSettings.getAppSettingString(ApplicationSettings.SBM_LIST);
        List<SbmList> sbmModelList = new ArrayList<>();
        JsonParser parser = new JsonParser();
        // An empty stored string yields an empty array and so an empty list. Otherwise the text
        // must be a JSON array, or the cast fails.
        JsonArray array = sbmList.isEmpty() ? new JsonArray() : (JsonArray) parser.parse(sbmList);
        JsonElement sbm_id, sbm_barcode, mac_address, functionality;
        JsonObject objectSBM = null;
        for (int i = 0; i < array.size(); i++) {
            objectSBM = array.get(i).getAsJsonObject();
            sbm_barcode = objectSBM.get("sbm_barcode");
            sbm_id = objectSBM.get("sbm_id");
            mac_address = objectSBM.get("mac_address");
            functionality = objectSBM.get("functionality");

            // JsonObject.get returns null for an absent key, so every element must carry
            // sbm_barcode, sbm_id, mac_address and functionality.
            String sbmBarCode = sbm_barcode.getAsString();
            int sbmId = sbm_id.getAsInt();
            String macAddress = mac_address.getAsString();
            // The functionality field holds JSON text as a string. Leading and trailing double
            // quotes are stripped before it is parsed again, so "\"{...}\"" becomes "{...}".
            String stringToParse = functionality.getAsString().replaceAll("^\"+|\"+$", "");

            // The inner object must contain a "user_list" array; it is kept on the model for
            // setUpUserList to walk.
            JsonArray userlistArray = parser.parse(stringToParse).getAsJsonObject().getAsJsonArray("user_list");
            Log.d("extractSBMTree", userlistArray + "");
            SbmList sbmModel = new SbmList();
            // The barcode is stored as the client ID and the MAC address as the device ID.
            sbmModel.setClientId(sbmBarCode);
            sbmModel.setDeviceId(macAddress);
            sbmModel.setSbmId(sbmId);
            sbmModel.setFunctionality(stringToParse);
            sbmModel.setUserListArray(userlistArray);
            sbmModelList.add(sbmModel);

        }

        return sbmModelList;
    }

    /**
     * Returns true only when userId matches none of the primary, secondary or tertiary entries; an
     * empty user list writes nothing and returns true. userId must be numeric text, because it is
     * parsed with Integer.parseInt whenever a role matches.
     */
    public static boolean setUpUserList(SbmList sbmModel, ApplicationSettings applicationSettings, String userId) {
        JsonArray array = sbmModel.getUserListArray();
        JsonObject objectSBM = null;
        JsonElement userType, phone_number, email, user_id, country_code, user_name;
        boolean addBike = true;
        int primaryEntry = 0;
        int secondaryEntry = 0;
        int tertiaryEntry = 0;
        Log.d("setUpUserList", array.size() + "");
        for (int i = 0; i < array.size(); i++) {
            objectSBM = array.get(i).getAsJsonObject();
            user_name = objectSBM.get("user_name");
            phone_number = objectSBM.get("phone_number");
            email = objectSBM.get("email");
            user_id = objectSBM.get("user_id");
            country_code = objectSBM.get("country_code");
            userType = objectSBM.get("user_type");

            String username = user_name.getAsString();
            // The phone number goes through BigInteger, so the stored string is its plain decimal
            // form without leading zeros.
            BigInteger phonenumber = phone_number.getAsBigInteger();
            String emailId = email.getAsString();
            int userid = user_id.getAsInt();
            int countryCode = country_code.getAsInt();
            String user_type = userType.getAsString();
            String phoneNumberString = String.valueOf(phonenumber);

            // SBM_ID is written on every pass with the same value, so it is set whenever the list
            // has at least one entry.
            applicationSettings.setAppSetting(ApplicationSettings.SBM_ID, sbmModel.getSbmId());

            // user type primary

            if (user_type.equalsIgnoreCase("primary")) {
                Log.d("PrimaryPhone", phoneNumberString + " " + phonenumber + " " + countryCode);
                applicationSettings.setAppSetting(ApplicationSettings.PRIMARY_USERNAME, username);
                applicationSettings.setAppSetting(ApplicationSettings.PRIMARY_EMAIL_ID, emailId);
                applicationSettings.setAppSetting(ApplicationSettings.PRIMARY_USERID, userid);
                applicationSettings.setAppSetting(ApplicationSettings.PRIMARY_PHONE_NUMBER, phoneNumberString);
                applicationSettings.setAppSetting(ApplicationSettings.PRIMARY_COUNTRY_CODE, countryCode);
                primaryEntry++;
                //show bike
                if (userid == Integer.parseInt(userId)) {
                    // Edit access and the login email are granted only when the signed-in user is
                    // the primary. If several primaries appear, the last one decides these values
                    // and the primary fields.
                    applicationSettings.setAppSetting(ApplicationSettings.BIKE_SETTINGS_EDIT_ACCESS, true);
                    applicationSettings.setAppSetting(ApplicationSettings.LOGIN_EMAIL_ID, emailId);
                    addBike = false;
                } else {
                    applicationSettings.setAppSetting(ApplicationSettings.BIKE_SETTINGS_EDIT_ACCESS, false);
                    applicationSettings.setAppSetting(ApplicationSettings.LOGIN_EMAIL_ID, "");
                }

            } else {
                // The counter stops a later non-primary entry from erasing a primary that was
                // already stored. Example: [secondary 5, primary 7] with userId "7" first deletes
                // the primary keys and revokes edit access. The primary entry then rewrites them,
                // grants access and makes the method return false.
                if (primaryEntry == 0) {
                    Log.d("PrimaryDelete", "deleting");
                    applicationSettings.deleteAppSetting(ApplicationSettings.PRIMARY_USERNAME);
                    applicationSettings.deleteAppSetting(ApplicationSettings.PRIMARY_EMAIL_ID);
                    applicationSettings.deleteAppSetting(ApplicationSettings.PRIMARY_USERID);
                    applicationSettings.deleteAppSetting(ApplicationSettings.PRIMARY_PHONE_NUMBER);
                    applicationSettings.deleteAppSetting(ApplicationSettings.PRIMARY_COUNTRY_CODE);
                    applicationSettings.setAppSetting(ApplicationSettings.BIKE_SETTINGS_EDIT_ACCESS, false);
                    applicationSettings.setAppSetting(ApplicationSettings.LOGIN_EMAIL_ID, "");
                }

            }

            // user type secondary
            if (user_type.equalsIgnoreCase("secondary")) {
                Log.d("SecondaryExist", username);
                applicationSettings.setAppSetting(ApplicationSettings.SECONDARY_USERNAME, username);
                applicationSettings.setAppSetting(ApplicationSettings.SECONDARY_PHONE_NUMBER, phoneNumberString);
                applicationSettings.setAppSetting(ApplicationSettings.SECONDARY_EMAIL_ID, emailId);
                applicationSettings.setAppSetting(ApplicationSettings.SECONDARY_USERID, userid);
                applicationSettings.setAppSetting(ApplicationSettings.SECONDARY_COUNTRY_CODE, countryCode);
                secondaryEntry++;
                //show bike
                if (userid == Integer.parseInt(userId)) {
                    addBike = false;
                }

            } else {
                // The same counter rule as for primary: secondary keys are cleared only while no
                // secondary entry has been seen yet, so a secondary listed after other types still
                // ends up stored.
                if (secondaryEntry == 0) {
                    Log.d("SecondaryDelete", "deleting");
                    applicationSettings.deleteAppSetting(ApplicationSettings.SECONDARY_USERNAME);
                    applicationSettings.deleteAppSetting(ApplicationSettings.SECONDARY_PHONE_NUMBER);
                    applicationSettings.deleteAppSetting(ApplicationSettings.SECONDARY_EMAIL_ID);
                    applicationSettings.deleteAppSetting(ApplicationSettings.SECONDARY_USERID);
                    applicationSettings.deleteAppSetting(ApplicationSettings.SECONDARY_COUNTRY_CODE);
                }
            }

            if (user_type.equalsIgnoreCase("tertiary")) {
                Log.d("tertiary", username);
                applicationSettings.setAppSetting(ApplicationSettings.TERTIARY_USERNAME, username);
                applicationSettings.setAppSetting(ApplicationSettings.TERTIARY_PHONE_NUMBER, phoneNumberString);
                applicationSettings.setAppSetting(ApplicationSettings.TERTIARY_EMAIL_ID, emailId);
                applicationSettings.setAppSetting(ApplicationSettings.TERTIARY_USERID, userid);
                applicationSettings.setAppSetting(ApplicationSettings.TERTIARY_COUNTRY_CODE, countryCode);
                tertiaryEntry++;
                //show bike
                if (userid == Integer.parseInt(userId)) {
                    addBike = false;
                }
            } else {
                // Tertiary keys are cleared by each non-tertiary entry until a tertiary one is
                // met, and are kept after that.
                if (tertiaryEntry == 0) {
                    applicationSettings.deleteAppSetting(ApplicationSettings.TERTIARY_USERNAME);
                    applicationSettings.deleteAppSetting(ApplicationSettings.TERTIARY_PHONE_NUMBER);
                    applicationSettings.deleteAppSetting(ApplicationSettings.TERTIARY_EMAIL_ID);
                    applicationSettings.deleteAppSetting(ApplicationSettings.TERTIARY_USERID);
                    applicationSettings.deleteAppSetting(ApplicationSettings.TERTIARY_COUNTRY_CODE);
                }

            }

        }
        return addBike;
    }

    public static byte[] intToAsciiByteArray(int value) {
        byte[] b = new byte[2];
        // Low byte first, the opposite order to intToAscii: 0x1234 gives {0x34, 0x12}.
        b[1] = (byte) ((value >> 8) & 0xff);
        b[0] = (byte) (value & 0xff);
        return b;
    }

    /**
     * This function will return unsigned byte to int value
     * @param b
     * @return
     */
    public static int unsignedByteToInt(byte b) {
        // Masking undoes sign extension, so (byte) 0xFF gives 255 instead of -1.
        return (int) b & 0xFF;
    }

    /**
     * This function will convert byte array to hex
     * @param bytes
     * @return
     */
    public static String convertByteArraytoString(byte[] bytes) {
        StringBuilder rxstring = new StringBuilder();
        for (byte b : bytes) {
            // For a byte argument, %02x prints the unsigned value, so the output is two lowercase
            // hex digits per byte: {0x0a, (byte) 0xff} gives "0aff".
            rxstring.append(String.format("%02x", b));
        }
        return rxstring.toString();
    }

    /**
     * This function will convert HEX to ASCII value
     * @param hexValue
     * @return
     */
    public static String hexToAscii(String hexValue)
    {
        StringBuilder output = new StringBuilder("");
        for (int i = 0; i < hexValue.length(); i += 2)
        {
            String str = hexValue.substring(i, i + 2);
            // Each two hex digits become one char: "4869" gives chars 0x48 and 0x69. An odd-length
            // input throws on its last substring.
            output.append((char) Integer.parseInt(str, 16));
        }
        return output.toString();
    }

    /**
     * This is used to check if target application is running or not
     * @param context
     * @param application
     * @return
     */
    public static boolean isAppRunning(Context context , String application) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> procInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
        for(int i = 0; i < procInfos.size(); i++) {
            // Matches the process name of running services only, so an app with no running service
            // is reported as not running.
            if(procInfos.get(i).process.equals(application)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is used to start the target application
     * @param context
     * @param application
     */
    public static void startApplication(Context context,String application){
        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(application);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; in that case nothing starts.
        if (i != null) {
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
        }
    }

    /**
     * This function will check whether a service is running or not
     * @param context
     * @param serviceClass
     * @return
     */
    public static boolean isServiceRunning(Context context,Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares fully qualified class names, so a service with the same simple name in
            // another package does not match.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is used to convert Sparse Array to List
     * @param sparseArray
     * @param <C>
     * @return
     */
    public static <C> List<C> ConvertSparseArrayToList(SparseArray<C> sparseArray) {
        if (sparseArray == null) {
            return null;
        }
        // SparseArray keeps its keys in ascending order, so the values come out in key order and
        // the keys themselves are dropped.
        List<C> arrayList = new ArrayList<C>(sparseArray.size());
        for (int i = 0; i < sparseArray.size(); i++) {
            arrayList.add(sparseArray.valueAt(i));
        }
        return arrayList;
    }

    /**
     * This is used to find bonded devices
     * @param context
     * @return
     */
    public static List<BleDevice> getBondedDevices(Context context) {
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        // The set of bonded devices comes from the system's pairing list, not from a scan, so
        // unpaired devices in range are not included.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();//only when btadapter on
        List<BleDevice> list = new ArrayList<>();
        // If there are paired devices
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                // Add the address, bond state and name to the list
                BleDevice bleDeviceOBJ = new BleDevice(device.getAddress(), device.getBondState(),0);
                // The name can be null, for example when the device's name is not known.
                bleDeviceOBJ.setFriendlyName(device.getName());
                list.add(bleDeviceOBJ);
            }
        }
        return list;
    }

    public static boolean checkBluetoothPermission(final Context context) {
        // True exactly when the list of missing Bluetooth permissions is empty, which is always
        // the case below Android 12 (API 31).
        if (!bluetoothPermissionList(context).isEmpty()) {
            return false;
        }
        return true;
    }

    public static List<String> bluetoothPermissionList(Context context) {
        int btConnect = -1, btAdvertise = -1, btScan = -1;
        // BLUETOOTH_CONNECT, BLUETOOTH_ADVERTISE and BLUETOOTH_SCAN exist as runtime permissions
        // only from API 31, so below that nothing is checked and the list stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            btConnect = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            btAdvertise = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADVERTISE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            btScan = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN);
        }
        // Holds the permissions still to be requested, in the order connect, advertise, scan,
        // ready to be passed to a permission request.
        List<String> myStringListOfPermissionsNeeded = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                btConnect != PackageManager.PERMISSION_GRANTED) {
            myStringListOfPermissionsNeeded.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                btAdvertise != PackageManager.PERMISSION_GRANTED) {
            myStringListOfPermissionsNeeded.add(Manifest.permission.BLUETOOTH_ADVERTISE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                btScan != PackageManager.PERMISSION_GRANTED) {
            myStringListOfPermissionsNeeded.add(Manifest.permission.BLUETOOTH_SCAN);
        }
        return myStringListOfPermissionsNeeded;
    }

    public static boolean hasBackgroundLocationPermission(Activity context) {
       // Background location became a separate permission only at API 29, so older devices are
       // checked for fine location instead.
       return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                hasPermissions(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) :
                hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
