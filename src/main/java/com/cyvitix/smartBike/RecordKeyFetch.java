package com.cyvitix.smartBike;

import android.os.AsyncTask;

/**
 * Fetches nothing: there is no source of record keys or whitelist to fetch from, so it tells the
 * listener false. Nothing in the app starts it; the menu item that would is always hidden.
 */
public class RecordKeyFetch extends AsyncTask<Void, Void, Boolean> {

    public interface FetchWhitelistListener {
        void onWhitelistFetched(boolean success);
    }

    private final FetchWhitelistListener listener;

    public RecordKeyFetch(FetchWhitelistListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return false;
    }

    @Override
    protected void onPostExecute(Boolean fetched) {
        listener.onWhitelistFetched(fetched);
    }
}
