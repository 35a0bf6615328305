/*
 * Stand-in for Google Play services' geofencing, which does not run here: the app's
 * GeofencingClient.addGeofences call reaches no Play services app and fails. This class does Play
 * services' part instead: told where the phone is, it checks the geofence the app registered
 * (request id, centre, radius) and, when the phone is on the other side of its edge than last
 * reported, delivers the transition to the PendingIntent the app registered for
 * GeofenceBroadcastReceiver (request code 0), with the extras GeofencingEvent.fromIntent of
 * play-services-location 21 reads: the transition (com.google.android.location.intent.extra.transition),
 * the triggering geofences as marshalled parcels (...extra.geofence_list) and the triggering
 * location (...extra.triggering_location).
 */
package stubs.play;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyvitix.smartBike.GeofenceBroadcastReceiver;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlayServicesStub {
    public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    public static final String EXTRA_GEOFENCE_LIST = "com.google.android.location.intent.extra.geofence_list";
    public static final String EXTRA_TRIGGERING_LOCATION = "com.google.android.location.intent.extra.triggering_location";

    private final Context context;
    /** The last transition reported per geofence request id. */
    private final Map<String, Integer> reported = new HashMap<>();

    public PlayServicesStub(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The phone is at this location. Reports GEOFENCE_TRANSITION_ENTER when it is within the
     * geofence's radius and GEOFENCE_TRANSITION_EXIT when not, unless that is what was last
     * reported for the geofence. Returns the transition delivered, or -1 when none was (same side,
     * or the app registered no geofence PendingIntent).
     */
    public int phoneAt(String requestId, double latitude, double longitude, float radius, Location phone) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, phone.getLatitude(), phone.getLongitude(), distance);
        int transition = distance[0] <= radius ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
        Integer last = reported.get(requestId);
        if (last != null && last == transition) {
            return -1;
        }
        PendingIntent registered = PendingIntent.getBroadcast(context, 0, new Intent(context, GeofenceBroadcastReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        if (registered == null) {
            return -1;
        }
        Geofence geofence = new Geofence.Builder()
                .setRequestId(requestId)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(parcel.marshall());
        parcel.recycle();

        Intent fillIn = new Intent();
        fillIn.putExtra(EXTRA_TRANSITION, transition);
        fillIn.putExtra(EXTRA_GEOFENCE_LIST, geofences);
        fillIn.putExtra(EXTRA_TRIGGERING_LOCATION, phone);
        try {
            registered.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            return -1;
        }
        reported.put(requestId, transition);
        return transition;
    }
}
