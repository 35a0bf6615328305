package com.cyvitix.smartBike;

import android.os.AsyncTask;

/**
 * Kept in its plainest form: nothing in the app reaches it (the menu item that starts it is always
 * hidden), so it only has what its callers need to compile. The first commit has no source of
 * record keys or whitelist to fetch from, so it fetches nothing and tells the listener so.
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
