package com.cyvitix.smartBike;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells whether the internet answers, not only whether a network is up: an HTTP request to the
 * master server must get any HTTP reply within the timeout. Utils.checkInternetConnection calls
 * doInBackground directly, on its own thread.
 */
public class CheckNetworkAccess extends AsyncTask<Void, Void, Boolean> {

    private static final int TIMEOUT_MS = Constants.SOCKET_TIMEOUT_MS;

    @Override
    protected Boolean doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http://" + ApplicationSettings.MASTER_SERVER_ADDRESS);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("HEAD");
            // Any status code means the request went out and came back.
            int code = connection.getResponseCode();
            Log.d("CheckNetworkAccess", "" + code);
            return code > 0;
        } catch (Exception e) {
            Log.d("CheckNetworkAccess", e.toString());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
