/*
 * Turns geofencing events into a local "intent_breach_geofence" broadcast plus a static
 * GEOFENCE_STATUS string.
 */
package com.cyvitix.smartBike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An event with an error only logs its error code; nothing is broadcast and the status is
        // unchanged.
        if (geofencingEvent.hasError()){
            Log.e("geofence", geofencingEvent.getErrorCode() + " " );
        } else {
            int transition = geofencingEvent.getGeofenceTransition();
            // Entering and dwelling both count as inside and send value 0; exiting sends 1. Other
            // transitions are ignored.
            if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_DWELL){
                Log.d("geofence", transition + " " );
                Intent insideGeofence = new Intent("intent_breach_geofence");
                insideGeofence.putExtra("value", 0);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(insideGeofence);
                // EnterSBmFragment clears this string on submit, so it reflects only transitions
                // received after the latest bike selection.
                ApplicationSettings.GEOFENCE_STATUS = "Inside geofence";
            }else if(transition == Geofence.GEOFENCE_TRANSITION_EXIT){
                Log.i("geofenceExit", transition + " " );
                Intent outsideGeofence = new Intent("intent_breach_geofence");
                outsideGeofence.putExtra("value", 1);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(outsideGeofence);
                ApplicationSettings.GEOFENCE_STATUS = "Outside geofence";
            }
        }
    }
}
