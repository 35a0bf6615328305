package com.cyvitix.gateway_library.utility;

import android.content.Context;
import android.util.Log;

import com.cyvitix.gateway_library.constants.ApplicationSettings;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks after the gateway's IoT credentials file, azure_creds.txt in the app's private files, which
 * ApplicationSettings.getSasKeyFromFile reads.
 */
public class AzureCredentialsManager {

    public static final String AZURE_FILE_NAME = "azure_creds.txt";

    /**
     * Called when the credentials file could not be read or parsed. When the file does not exist,
     * writes one holding the gateway's default id, IoT hub host, SAS key and IP address as JSON,
     * encrypted with Crypto, which getSasKeyFromFile loads on its next run. An existing file is
     * left as it is, so credentials put there are never overwritten with the defaults.
     */
    public static void manageAzureFile(Context context) {
        File credentials = new File(context.getFilesDir(), AZURE_FILE_NAME);
        if (credentials.exists()) {
            Log.d("azureCreds", "existing file kept");
            return;
        }

        JSONObject defaults = new JSONObject();
        try {
            defaults.put(ApplicationSettings.STRING_GATEWAY_ID, ApplicationSettings.GATEWAY_ID);
            defaults.put(ApplicationSettings.STRING_IOTHUB_HOST, ApplicationSettings.IOTHUB_HOST);
            defaults.put(ApplicationSettings.STRING_IOTHUB_SAS_KEY, ApplicationSettings.IOTHUB_SAS_KEY);
            defaults.put(ApplicationSettings.STRING_IP_ADDRESS, ApplicationSettings.IP_ADDRESS);
        } catch (JSONException e) {
            Log.e("azureCreds", e.toString());
            return;
        }

        String encrypted = Crypto.encrypt(context, defaults.toString());
        if (encrypted != null) {
            Crypto.writeToFile(credentials, encrypted);
        }
    }
}
