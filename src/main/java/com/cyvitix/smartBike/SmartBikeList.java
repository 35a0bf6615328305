/*
 * Shows the saved bikes from SmartDatabaseHandler in a RecyclerView and tells the TagLinkService
 * side which bikes to handle, through local broadcasts. onCreateView loads the rows and derives
 * two MAC lists: preferred bikes for connecting, and every bike for scanning. It also starts a
 * one-minute repeating task that sends RestartScan while connectedFlag is false. onResume reloads
 * the list into a new adapter, rebroadcasts both MAC lists, requests a scan restart and binds the
 * service, whose connection callback broadcasts the lists again. insideGeofence is a standalone
 * check that reports and stores whether a point lies within a circle.
 */
package com.cyvitix.smartBike;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvitix.smartBike.Adapter.SmartBikeAdapter;
import com.cyvitix.gateway_library.models.SmartBikeModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SmartBikeList extends Fragment  {
    private RecyclerView recyclerView;
    private SmartDatabaseHandler smartDatabaseHandler;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SmartBikeAdapter mAdapter;
    private SharedPreferences mPrefs;
    boolean isServiceBound;

    private BluetoothAdapter mBluetoothAdapter;
    private boolean connectedFlag;
    /**
     * MAC ids of bikes whose preferred value is 1; sent as the "tags" extra of BikeConnectable.
     */
    private ArrayList<String> mConnectionTags;
    /**
     * MAC ids of every stored bike, in database order; sent as the "tags" extra of BikeScanable.
     */
    private ArrayList<String> mScanTags;


    /**
     * Application context set in onCreateView; the repeating task broadcasts through it, and it
     * stays usable after the fragment detaches.
     */
    public Context context;
    private Handler handler = new Handler();
    ApplicationSettings applicationSettings;

    /**
     * Reposts itself every 60000 ms (one minute) until onDestroyView removes it; each run sends
     * RestartScan only while connectedFlag is false.
     */
    Runnable toggleBluetooth = new Runnable() {
        @Override
        public void run() {
             //check if reconnected get a flag
            if (!connectedFlag) {
                Intent intent2 = new Intent("RestartScan");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
            }
            handler.postDelayed(this, 60000);
        }
    };

    private TagLinkService mBoundService;


    private List<SmartBikeModel> smartBikeList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smartbikelist, container, false);
        swipeRefreshLayout = view.findViewById(R.id.SmartBikeSwiptorefreshLayout);

        mConnectionTags = new ArrayList<>();
        mScanTags = new ArrayList<>();
        smartBikeList =new ArrayList<>();
        // Set before the layout manager and the repeating task, both of which use it.
        context=getActivity().getApplicationContext();

        smartDatabaseHandler = new SmartDatabaseHandler(getActivity().getApplicationContext());
        smartBikeList = smartDatabaseHandler.getAllSmartBikeData();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Refresh only redraws whatever adapter mAdapter holds at that moment; it does not read
        // the database again, so changed rows appear only through onResume.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        });



        // Example: rows A (preferred 1), B (0) and C (1) give connection tags [A, C] and scan tags
        // [A, B, C].
        for (int i = 0; i < smartBikeList.size(); i++) {
            if (smartBikeList.get(i).getPrefered() == 1)
                mConnectionTags.add(smartBikeList.get(i).getMacId());
        }
        for (int i = 0; i < smartBikeList.size(); i++) {
            mScanTags.add(smartBikeList.get(i).getMacId());

        }
        mBluetoothAdapter = ((BluetoothManager)getActivity()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        applicationSettings = new ApplicationSettings(getActivity().getApplicationContext());
        recyclerView = view.findViewById(R.id.SmartBikeList_RecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new SmartBikeAdapter(smartBikeList,getActivity());
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // The first run comes one minute after the view is built; the runnable then schedules its
        // own later runs.
        handler.postDelayed(toggleBluetooth, 60000);

        return view;
    }



    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        // On connect, keeps the service from the binder and repeats both tag broadcasts, so the
        // lists are sent once the binding exists; getContext() must be non-null here or
        // requireNonNull throws.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            Log.d("SmartBikeList", "onServiceConnected: called");
            mBoundService = ((TagLinkService.LocalBinder) binder).getService();
            Intent intent = new Intent("BikeConnectable");
            intent.putStringArrayListExtra("tags", mConnectionTags);
            LocalBroadcastManager.getInstance(Objects.requireNonNull(getContext())).sendBroadcast(intent);
            //whichever is active for scan state
            Intent intent2 = new Intent("BikeScanable");
            intent2.putStringArrayListExtra("tags", mScanTags);
            LocalBroadcastManager.getInstance(Objects.requireNonNull(getContext())).sendBroadcast(intent2);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBoundService = null;
        }
    };

    /**
     * Unbinds only if a bind was recorded, and clears the flag so a second call does nothing.
     */
    void unbindTagLinkService() {
        if (isServiceBound) {
            // Detach our existing connection.
            getActivity().unbindService(mConnection);
            isServiceBound = false;
        }
    }

    void bindTagLinkService() {
        // Flag 0 (no BIND_AUTO_CREATE) means this call does not create the service, so
        // onServiceConnected fires only if TagLinkService is already running; isServiceBound is
        // set whatever bindService returns.
        getActivity().bindService(new Intent(getActivity(), TagLinkService.class), mConnection,
                0);
        isServiceBound = true;
    }


    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Stops the one-minute task so it no longer runs once the view is gone.
        handler.removeCallbacks(toggleBluetooth);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unbinding waits for onDestroy, so the binding made in onResume lasts while the fragment
        // is paused.
        unbindTagLinkService();
    }
    @Override
    public void onResume(){
        super.onResume();

        Log.d("smartBike","onresume called");
        smartDatabaseHandler=new SmartDatabaseHandler(getActivity().getApplicationContext());
        List<SmartBikeModel> list = smartDatabaseHandler.getAllSmartBikeData();
        // A new adapter over a fresh read shows rows changed elsewhere; smartBikeList and both tag
        // lists keep the values read in onCreateView.
        mAdapter = new SmartBikeAdapter(list,getActivity());
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        Intent intent = new Intent("BikeConnectable");
        intent.putStringArrayListExtra("tags", mConnectionTags);
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getContext())).sendBroadcast(intent);
        //whichever is active for scan state
        Intent intent2 = new Intent("BikeScanable");
        intent2.putStringArrayListExtra("tags", mScanTags);
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getContext())).sendBroadcast(intent2);
        Intent intentStopServices = new Intent("StopServices");
        // StopServices goes out only when the static restart flag is set and the fragment is
        // attached.
        if(getActivity()!=null && ApplicationSettings.FLAG_FOR_RESTART_STOP_SERVICE){
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intentStopServices);
        }
        Utils.delay(1, new Utils.DelayCallback() {
            @Override
            public void afterDelay() {
            }
        });
        Log.d("Bike Connection flag", connectedFlag + " ");
        if (!connectedFlag){
            Intent intent3 = new Intent("RestartScan");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent3);

        }
        // Binds on every resume; the connection callback then resends the tag lists.
        bindTagLinkService();

    }


    /**
     * Returns whether (lat2, lon2) lies within radius plus accuracy metres of (lat1, lon1), using
     * the distance from Location.distanceBetween.
     */
    public boolean insideGeofence(double lat1, double lon1, double radius, double lat2, double lon2, double accuracy) {
        boolean inside = false;
        float[] distance = new float[3];
        Location.distanceBetween(lat1, lon1,lat2,lon2,distance);
        // Accuracy widens the circle: with radius 100 and accuracy 20, a distance of 110 counts as
        // inside and 120 as outside.
        if (distance[0] < radius + accuracy) {
            inside = true;
        }
        Log.d("geofenceCalc", lat1 + " " + lon1 + " " + radius + " " + lat2 + " " + lon2 + " " + accuracy + " " + distance[0] + " " + inside);
        // Accuracy of 500 or more, or a detached fragment, sends nothing and leaves the stored
        // geofence setting unchanged, but the result is still returned; otherwise value 0 means
        // inside and 1 means outside.
        if (inside && accuracy < 500 && getActivity()!=null) {
            Intent intent = new Intent("intent_breach_geofence");
            intent.putExtra("value",0);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
            applicationSettings.setAppSetting("geofence",true);
        } else if(accuracy < 500 && getActivity()!=null){
            Intent intent = new Intent("intent_breach_geofence");
            intent.putExtra("value",1);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
            applicationSettings.setAppSetting("geofence",false);
        }
        return inside;

    }

}
