package com.cyvitix.smartBike;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvitix.gateway_library.models.PostMessageData;
import com.cyvitix.gateway_library.utility.database.DatabaseHandler;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends device-to-cloud messages to the IoT hub, at <iotHost>/devices/<gatewayId>/messages/events
 * with the SAS token as Authorization, all three as stored by
 * ApplicationSettings.setIothubSasKeyPref. Calls block, so they run off the main thread.
 */
public class CloudInterface {

    /**
     * Default SharedPreferences key of the scheme put before an iotHost that has none; "https"
     * when not set.
     */
    public static final String IOT_SCHEME_PREF = "iotScheme";

    private static final MediaType JSON = MediaType.parse("application/json");

    private Context context;
    private OkHttpClient client;
    private DatabaseHandler databaseHandler;
    private ApplicationSettings applicationSettings;

    public CloudInterface(Context context) {
        this.context = context.getApplicationContext();
        client = OkHttpSingleton.getInstance().getOkHttpClient();
        databaseHandler = new DatabaseHandler(this.context);
        applicationSettings = new ApplicationSettings(this.context);
    }

    /**
     * Takes up to 100 kept messages out of the database; postSynchronousToCloud keeps them again
     * if they cannot be sent.
     */
    public List<PostMessageData> getAllPostMessages() {
        return databaseHandler.getAllPostMessageData();
    }

    /**
     * Posts the messages as one JSON array. A failure keeps every message as a PostMessageData for
     * postBackupToCloud. The result is broadcast as UploadIntent (UPLOAD_FLAG); an empty list
     * sends and broadcasts nothing.
     */
    public boolean postSynchronousToCloud(List<JSONObject> messages) {
        if (messages == null || messages.isEmpty()) {
            return true;
        }
        JSONArray array = new JSONArray();
        for (JSONObject message : messages) {
            array.put(message);
        }
        boolean posted = postToIotHub(array.toString());
        if (!posted) {
            for (JSONObject message : messages) {
                String text = message.toString();
                PostMessageData postMessageData = new PostMessageData();
                postMessageData.setPostMessage(text);
                postMessageData.setHashCode(text.hashCode());
                databaseHandler.addPostMessage(postMessageData, context);
            }
        }
        sendUploadBroadcast(posted);
        return posted;
    }

    /**
     * Posts every kept message as one JSON array. Nothing is deleted here: the caller deletes the
     * kept messages when this returns true.
     */
    public boolean postBackupToCloud() {
        List<PostMessageData> backups = databaseHandler.getAllPostMessagesOnStop();
        if (backups == null || backups.isEmpty()) {
            return true;
        }
        JSONArray array = new JSONArray();
        for (PostMessageData backup : backups) {
            try {
                array.put(new JSONObject(backup.getPostMessage()));
            } catch (Exception e) {
                Log.d("postBackupToCloud", e.toString());
            }
        }
        boolean posted = postToIotHub(array.toString());
        sendUploadBroadcast(posted);
        return posted;
    }

    public boolean uploadEndTripDetails(JSONObject jsonObject) {
        return postToIotHub(jsonObject.toString());
    }

    public boolean uploadTagBarcodeDetails(JSONObject jsonObject) {
        return postToIotHub(jsonObject.toString());
    }

    /**
     * True for a 2xx answer. 401 marks the login expired and 404 the device deleted, each with its
     * broadcast.
     */
    private boolean postToIotHub(String body) {
        String iotHost = ApplicationSettings.getSharedPref(context, Constants.IOTHUB_HOST_LABEL);
        String gatewayId = ApplicationSettings.getSharedPref(context, Constants.GATEWAY_ID_LABEL);
        String sasKey = ApplicationSettings.getSharedPref(context, Constants.IOTHUB_SAS_KEY_LABEL);
        if (TextUtils.isEmpty(iotHost) || TextUtils.isEmpty(gatewayId) || TextUtils.isEmpty(sasKey)) {
            Log.d("CloudInterface", "no IoT hub credentials");
            return false;
        }
        String hubUrl = iotHost.startsWith("http") ? iotHost
                : PreferenceManager.getDefaultSharedPreferences(context).getString(IOT_SCHEME_PREF, "https") + "://" + iotHost;
        Request request = new Request.Builder()
                .url(hubUrl + "/devices/" + gatewayId + "/messages/events")
                .header("Authorization", sasKey)
                .post(RequestBody.create(JSON, body))
                .build();
        try (Response response = client.newCall(request).execute()) {
            Log.d("CloudInterface", "post " + response.code());
            if (response.code() == 401) {
                applicationSettings.setAppSetting(ApplicationSettings.BOOL_AUTH_EXPIRED, true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("Auth_Expired"));
            } else if (response.code() == 404) {
                applicationSettings.setAppSetting(ApplicationSettings.BOOL_IOT_DEVICE_DELETED, true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("Device_deleted"));
            }
            return response.isSuccessful();
        } catch (Exception e) {
            Log.d("CloudInterface", e.toString());
            return false;
        }
    }

    private void sendUploadBroadcast(boolean uploaded) {
        Intent intent = new Intent("UploadIntent");
        intent.putExtra("UPLOAD_FLAG", uploaded);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
