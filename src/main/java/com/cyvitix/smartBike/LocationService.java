/*
 * Takes a first fix from the GPS and network providers and then listens for more, writing each fix
 * into static ApplicationSettings fields; nothing is returned. Nothing happens until
 * startLocationUpdate is called, and listener callbacks run on the main looper.
 */
package com.cyvitix.smartBike;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * Keeps the phone's last known location in the ApplicationSettings LAST_KNOWN_* fields, from the
 * GPS and network providers.
 */
public class LocationService {

    /**
     * Asks each provider for updates about every 10 seconds. There is no distance threshold, so a
     * fix can arrive even when the phone has not moved.
     */
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 0;

    private Context context;
    private LocationManager locationManager;

    /**
     * One listener serves both providers, so the latest fix overwrites the stored values whatever
     * its accuracy. Only onLocationChanged acts.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationService(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Does nothing without a location permission. Otherwise the newest last known fix is stored at
     * once, and later fixes as they come.
     */
    public void startLocationUpdate() {
        if (locationManager == null) {
            return;
        }
        // Either permission is enough; this returns only when fine and coarse are both denied.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("LocationService", "no location permission");
            return;
        }
        Location lastKnown = null;
        // A provider the device lacks is skipped. A SecurityException from one provider is logged,
        // and the loop moves on to the next.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (!locationManager.getAllProviders().contains(provider)) {
                    continue;
                }
                Location location = locationManager.getLastKnownLocation(provider);
                // Keeps whichever of the two cached fixes is newer: a GPS fix timed 5000 ms loses
                // to a network fix timed 30000 ms.
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                    lastKnown = location;
                }
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, locationListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                Log.d("LocationService", e.toString());
            }
        }
        // The fix is stored only after both providers are checked, so only the newest one is
        // written. With no cached fix, the fields keep their earlier values.
        if (lastKnown != null) {
            updateLocation(lastKnown);
        }
    }

    private void updateLocation(Location location) {
        ApplicationSettings.LAST_KNOWN_LATITUDE = String.valueOf(location.getLatitude());
        ApplicationSettings.LAST_KNOWN_LONGITUDE = String.valueOf(location.getLongitude());
        // Seconds since the epoch, as the uploads send it.
        ApplicationSettings.LAST_KNOWN_LOC_TIMESTAMP = String.valueOf(location.getTime() / 1000L);
        ApplicationSettings.LAST_KNOWN_PROVIDER = location.getProvider();
        ApplicationSettings.LAST_KNOWN_ACCURACY = String.valueOf(location.getAccuracy());
        // Holds milliseconds, unlike LAST_KNOWN_LOC_TIMESTAMP, which holds seconds: a fix time of
        // 123456 ms stores 123456 here and "123" there.
        ApplicationSettings.LAST_KNOW_LOCATION_TIME = location.getTime();
    }
}
