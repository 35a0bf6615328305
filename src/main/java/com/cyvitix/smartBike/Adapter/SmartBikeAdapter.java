/*
 * Binds each assigned smart bike to a list row and links that row to the bike service through
 * local broadcasts. Row buttons send BikeConnect, BikeDisconnect, BikeStartStopStatus,
 * BikeConnectable and BikeRssiUpdated intents. A receiver registered for each bound row turns
 * connection, start/stop, RSSI and geofence events back into row text. The RSSI threshold, last
 * RSSI reading, last connected address and bike status live in adapter fields shared by every row,
 * so the latest event for any bike drives every row's checks. Connection state and the start/stop
 * label are also kept in static ApplicationSettings fields, so a rebound row can show them again.
 */
package com.cyvitix.smartBike.Adapter;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvitix.smartBike.ApplicationSettings;
import com.cyvitix.gateway_library.models.SmartBikeModel;
import com.cyvitix.smartBike.R;
import com.cyvitix.smartBike.SmartDatabaseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one BroadcastReceiver per bound holder. onBindViewHolder replaces it and onViewRecycled
 * removes it, so each live row has at most one registration.
 */
public class SmartBikeAdapter extends RecyclerView.Adapter<SmartBikeAdapter.SmartBikeListViewHolder>{

    /**
     * Backing list. The row checkbox edits the preferred flag of its models in place, and
     * getAssignedSmartBikeList hands out this same list.
     */
    private List<SmartBikeModel> AssignedSmartBikeList;
    private BluetoothAdapter mBluetoothAdapter;
    private Context context;
    /**
     * Receiver built by the latest onBindViewHolder call. registerForLocalBroadcast registers
     * whatever this field holds, so it must be assigned before that call.
     */
    private BroadcastReceiver mMessageReceiver;
    /**
     * MAC ids broadcast as connectable. It is recreated empty in each onCreateViewHolder call and
     * rebuilt from the whole list on every preferred-checkbox click.
     */
    private ArrayList<String> mConnectableTags;
    private BluetoothManager bluetoothManager;
    private SmartDatabaseHandler smartDatabaseHandler;
    private ApplicationSettings applicationSettings;

    /**
     * Set by the breach event: true after value 1, false after value 0.
     */
    private boolean geofenceBreach;
    /**
     * Set by the validity event: true after value 1, false after value 0.
     */
    private boolean validityBreach;
    private Timer t;
    private Timer writeTimer;

    /**
     * RSSI threshold that a reading must exceed to count as in range. It starts at -200. It is
     * replaced from the STRING_RSSI_SMARTBIKE setting when a holder is created with a nonzero
     * stored value, or when a BikeRssiUpdated event reaches the last-connected row.
     */
    long currentValue = -200L;
    /**
     * Threshold chosen in the RSSI dialog. It is set when the dialog opens and on every picker
     * change, then written out on UPDATE.
     */
    Long pickedInteger;
    /**
     * Last status value from a start or stop event, -1 before any arrives. The start/stop click
     * reloads it from settings before using it.
     */
    private int bikeOnStatus = -1;
    /**
     * Last RSSI from either RSSI event, whichever bike sent it. The value 1 stands for no reading
     * and matches the default used when an intent has no rssi extra.
     */
    int rssi = 1;
    /**
     * Address of the most recently connected bike. Geofence, validity, threshold-update and
     * scan-RSSI events carry no address of their own and are matched against this field.
     */
    String address = "";
    int Bikestate;
    private boolean connectedFlag = false;

    /**
     * Seconds since the epoch at which the last BikeRssi event arrived.
     */
    private long lastRssiTIme = System.currentTimeMillis()/1000;
    private Handler handler = new Handler();

    /**
     * Optional minus sign, one or more digits, then an optional dot followed by digits.
     */
    Pattern pattern = Pattern.compile("-?\\d+(\\.\\d+)?");

    /**
     * Traced through the pattern, -75 and 3.5 match, while .5, 1e3 and +2 do not, because a
     * leading dot, an exponent or a plus sign falls outside it. A null argument returns false
     * before any matching.
     */
    public boolean isNumeric(String str)
    {
        if (str == null)
        {
            return false;
        }
        return this.pattern.matcher(str).matches();
    }

    /**
     * Each run posts itself again through startTimer, so once started the check repeats every 60
     * seconds until cancelTimer removes the pending post.
     */
    Runnable checkRssi = new Runnable() {
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis()/1000;
            long defaultTime = lastRssiTIme;

            startTimer();

        }
    };

    /**
     * Calling this again before checkRssi runs adds a second pending post. cancelTimer removes
     * every pending post of it.
     */
    public void startTimer() {
        handler.postDelayed(checkRssi,60000);// re-run the RSSI check every minute
    }

    public void cancelTimer() {
        handler.removeCallbacks(checkRssi);
    }

    /**
     * Only the database handler is set up here. The Bluetooth adapter, the settings object and the
     * connectable list are created once the first view holder is made.
     */
    public SmartBikeAdapter(List<SmartBikeModel> assignedSmartBikeList, Context context) {
        this.AssignedSmartBikeList = assignedSmartBikeList;
        this.context = context;
        this.smartDatabaseHandler = new SmartDatabaseHandler(context);
    }

    /**
     * Registers the current mMessageReceiver for the ten actions it handles. These include
     * BikeRssiUpdated, which this adapter also sends from the RSSI dialog, so a row reacts to its
     * own updates.
     */
    private void registerForLocalBroadcast() {
        IntentFilter bikeIntentFilter = new IntentFilter();
        bikeIntentFilter.addAction("BikeConnected");
        bikeIntentFilter.addAction("BikeDisconnected");
        bikeIntentFilter.addAction("BikeStarted");
        bikeIntentFilter.addAction("BikeStopped");
        bikeIntentFilter.addAction("BikeRssi");
        bikeIntentFilter.addAction("intent_breach_geofence");
        bikeIntentFilter.addAction("intent_validity_geofence");
        bikeIntentFilter.addAction("intent_set_geofence");
        bikeIntentFilter.addAction("BikeScanRssi");
        bikeIntentFilter.addAction("BikeRssiUpdated");
        LocalBroadcastManager.getInstance(context).registerReceiver(
                mMessageReceiver, bikeIntentFilter);    }

    /**
     * Sends two lists built from the whole bike list: every MAC id as BikeScanable, and only those
     * whose preferred flag is 1 as BikeConnectable. For example, bikes A (preferred) and B give
     * scanable [A, B] and connectable [A].
     */
    private void registerConnectableScanableTags() {

        ArrayList<String> scanableTagList = new ArrayList<>();
        ArrayList<String> connectableTagList = new ArrayList<>();

        for (int i = 0; i < AssignedSmartBikeList.size(); i++) {
            if (AssignedSmartBikeList.get(i).getPrefered() == 1)
                connectableTagList.add(AssignedSmartBikeList.get(i).getMacId());
        }

        for (int i = 0; i < AssignedSmartBikeList.size(); i++) {
            scanableTagList.add(AssignedSmartBikeList.get(i).getMacId());
        }
        //broadcast all tags as scanable
        Intent scanableTagIntent = new Intent("BikeScanable");
        scanableTagIntent.putStringArrayListExtra("tags", scanableTagList);
        LocalBroadcastManager.getInstance(context).sendBroadcast(scanableTagIntent);

        //broadcast preferred tags as connectable
        Intent connectableTagIntent = new Intent("BikeConnectable");
        connectableTagIntent.putStringArrayListExtra("tags", connectableTagList);
        LocalBroadcastManager.getInstance(context).sendBroadcast(connectableTagIntent);

    }

    @NonNull
    @Override
    public SmartBikeListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_smart_bike, parent, false);
        // Creating a holder resets the connectable list. The next checkbox click refills it by
        // walking the whole bike list.
        mConnectableTags = new ArrayList<>();
        applicationSettings = new ApplicationSettings(context.getApplicationContext());
        mBluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        applicationSettings = new ApplicationSettings(context.getApplicationContext());
        // applicationSettings must already be assigned when the holder is constructed, because the
        // holder constructor reads the stored RSSI threshold through it.
        return new SmartBikeListViewHolder(v);
    }

    /**
     * Fills the row from the model at position, then wires click handlers that capture that
     * position and holder. Finally it swaps in a fresh receiver for the row.
     */
    @Override
    public void onBindViewHolder(@NonNull final SmartBikeListViewHolder holder, final int position) {
        final SmartBikeModel smartBike = AssignedSmartBikeList.get(position);
        holder.BikeName.setText(smartBike.getName());

        Log.d("AdapterCreated ",ApplicationSettings.WRITE_AFTER_AUTHORIZE+smartBike.getMacId()+" "+ApplicationSettings.CONNECTED_DEVICE_ADDRESS);

        // A row is restored as connected only when WRITE_AFTER_AUTHORIZE is on, a connected
        // address is stored, and that address equals this bike's MAC id. The start/stop label then
        // comes from STATE_OF_BUTTON, which the start and stop handlers keep current.
        if(ApplicationSettings.WRITE_AFTER_AUTHORIZE && !ApplicationSettings.CONNECTED_DEVICE_ADDRESS.equals("") && smartBike.getMacId().equals(ApplicationSettings.CONNECTED_DEVICE_ADDRESS))
        {
            Log.d("AdapterCreated_1 ","Came inside");
            holder.BikeStatus.setText("CONNECTED");
            // Setting address here lets later address-less events for this bike reach the row
            // after a rebind.
            address = ApplicationSettings.CONNECTED_DEVICE_ADDRESS;
            holder.StartStopBike.setText(ApplicationSettings.STATE_OF_BUTTON);
            holder.StartStopBike.setVisibility(View.VISIBLE);
            holder.bikeGeofence.setVisibility(View.VISIBLE);
            holder.bikeRssi.setVisibility(View.VISIBLE);
            connectedFlag = true;
        }

        // The MAC id must be written into this view before any click or event, because the RSSI
        // dialog, the connect button and every receiver branch read the address back from it.
        holder.addressText.setText(smartBike.getMacId());

        //onClick of connect or disconnect button
        holder.ConnectDisconnectBike.setText("CONNECT");

        holder.bikeLocation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                String lati="";
                String longi="";
                // The location is looked up at click time for the model then at the captured
                // position, so a location stored after binding is still picked up.
                final String location = smartDatabaseHandler.getBikeLocation(AssignedSmartBikeList.get(position).getMacId());
                System.out.print(location+"location");
                try {
                    JSONObject jsonObject = new JSONObject(location);
                    System.out.println(jsonObject);
                    lati=jsonObject.getString("lat");
                    longi=jsonObject.getString("long");

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // A stored location missing a key or not valid JSON opens no map. The z parameter
                // is the map zoom level.
                Uri gmmIntentUri = Uri.parse("geo:"+lati+","+longi+"?z=21");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // setPackage limits the intent to the Google Maps app instead of any handler for
                // geo URIs.
                mapIntent.setPackage("com.google.android.apps.maps");
                context.startActivity(mapIntent);
            }
        });

        holder.bikeRssi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                LayoutInflater inflater = LayoutInflater.from(context);
                final View alertLayout = inflater.inflate(R.layout.activity_reset_rssi, null);
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setView(alertLayout);

                // This local settings object, not the adapter field, receives the new threshold on
                // UPDATE.
                final ApplicationSettings applicationSettings = new ApplicationSettings(context);

                final TextView bikeRssiValue = alertLayout.findViewById(R.id.BikeRssiValue);
                TextView rssiInfo = alertLayout.findViewById(R.id.BikeRssiInfo);

                rssiInfo.setText("Note:\n    Set -75 for very close bikes\n    Set -100 for far away bikes");
                SmartDatabaseHandler smartDatabaseHandler = new SmartDatabaseHandler(context);
                // Stored per-bike threshold for this row's address. It is shown only if it parses
                // as a long; a parse failure leaves the view's text as laid out.
                String rssiThresholdValue = smartDatabaseHandler.getBikeRssiParameters(holder.addressText.getText().toString());

                if(rssiThresholdValue != null && rssiThresholdValue.length() > 0)
                {
                    try
                    {
                        bikeRssiValue.setText("" + Long.parseLong(rssiThresholdValue));
                    } catch (Exception ignored) { }
                }

                NumberPicker picker = alertLayout.findViewById(R.id.number_picker);
                picker.setMaxValue(5);
                picker.setMinValue(0);
                // Maps the threshold to a picker slot in steps of 5. A threshold of -80 gives (100
                // - 80) / 5 = 4, the slot showing -80, and -100 gives slot 0.
                int thresholdIndex = (int)(100+currentValue)/5;
                picker.setValue(thresholdIndex);
                // Slot i shows -100 + 5*i, so the six slots run from -100 to -75 and match the
                // index formula above.
                final String[] values =  new String[] {"-100","-95","-90","-85","-80","-75"};
                picker.setDisplayedValues( values );
                // The index is read back from the picker instead of using thresholdIndex, so it stays
                // within the 0..5 bounds set above and can index values.
                int val = picker.getValue();
                // Seeding pickedInteger here means that pressing UPDATE without touching the
                // picker writes the slot that was shown.
                pickedInteger = Long.parseLong(values[val]);
                Log.d("defaultValue",""+pickedInteger);


                // Keeps pickedInteger in step with each picker change, always reading the label
                // text of the selected slot.
                picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
                {
                    public void onValueChange(final NumberPicker picker, int oldVal, int newVal)
                    {
                        int val = picker.getValue();
                        pickedInteger = Long.parseLong(values[val]);
                        Log.d("picker value",values[val]);
                    }
                });


                // Cancel only dismisses the dialog; only UPDATE writes anything.
                alert
                        .setCancelable(true)
                        .setPositiveButton("UPDATE",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // pickedInteger is unboxed for this comparison with the current
                                // threshold. When the two are equal, the per-bike database entry
                                // is written and BikeRssiUpdated is sent, but the app-wide setting
                                // is not rewritten.
                                if (pickedInteger == currentValue)
                                {
                                    Toast.makeText(context, "Same value as previously set. Writing to smartbike", Toast.LENGTH_SHORT).show();
                                    Intent rssiIntent = new Intent("BikeRssiUpdated");
                                    rssiIntent.putExtra("value", pickedInteger);
                                    SmartDatabaseHandler smartDatabaseHandler = new SmartDatabaseHandler(context);

                                    try
                                    {
                                        smartDatabaseHandler.setRssiParameters(holder.addressText.getText().toString(),pickedInteger.intValue());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    LocalBroadcastManager.getInstance(context).sendBroadcast(rssiIntent);
                                }
                                else
                                {
                                    Log.d("RSSIAdapterAlert",pickedInteger+" "+currentValue);
                                    // The app-wide setting is written before BikeRssiUpdated goes
                                    // out, because the receiver of the last-connected row reloads
                                    // currentValue from this setting when the event arrives.
                                    applicationSettings.setAppSetting(ApplicationSettings.STRING_RSSI_SMARTBIKE,pickedInteger);
                                    Intent rssiIntent = new Intent("BikeRssiUpdated");
                                    rssiIntent.putExtra("value", pickedInteger);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(rssiIntent);
                                    Toast.makeText(context, "Bike Rssi threshold value updated to1 :"+pickedInteger, Toast.LENGTH_SHORT).show();

                                    SmartDatabaseHandler smartDatabaseHandler = new SmartDatabaseHandler(context);
                                    try
                                    {
                                        smartDatabaseHandler.setRssiParameters(holder.addressText.getText().toString(),pickedInteger.intValue());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });

        holder.bikeGeofence.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
            }
        });

        // Checkbox state comes from the model's preferred flag, where 1 means preferred.
        if(AssignedSmartBikeList.get(position).getPrefered() == 1)
            holder.PreferredBike.setChecked(true);
        else
            holder.PreferredBike.setChecked(false);

        holder.PreferredBike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox chk = (CheckBox) view;
                // The checkbox has already toggled when onClick runs, so isChecked gives the new
                // state, stored as 1 or 0.
                int isCheckBoxChecked = chk.isChecked() ? 1 : 0;
                AssignedSmartBikeList.get(position).setPrefered(isCheckBoxChecked);

                //adding tags to connectable list on clicking preferred checkbox
                for (int i = 0; i < AssignedSmartBikeList.size(); i++) {
                    if (AssignedSmartBikeList.get(i).getPrefered() == 1) {
                        if (!mConnectableTags.contains(AssignedSmartBikeList.get(i).getMacId())) {
                            mConnectableTags.add(AssignedSmartBikeList.get(i).getMacId());
                        }
                    } else {
                        //removing tags from connectable list on clicking preferred checkbox
                        mConnectableTags.remove(AssignedSmartBikeList.get(i).getMacId());
                    }
                }

                Intent connectableTagIntent = new Intent("BikeConnectable");
                connectableTagIntent.putStringArrayListExtra("tags", mConnectableTags);
                // The full set goes out each time, so the receiving side gets the complete
                // connectable list rather than a change.
                LocalBroadcastManager.getInstance(context).sendBroadcast(connectableTagIntent);
                System.out.println("Connectable list" + String.valueOf(mConnectableTags));
            }
        });

        // The receiver is tied to the holder being bound. Events whose address matches this row's
        // text update the row. In most branches an event for another address marks this row
        // UNCONNECTED.
        // A rebound holder drops the receiver of its previous binding.
        if (holder.receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(holder.receiver);
        }
        // Each branch tests its own action, so only one branch runs per intent. Every row's
        // receiver sees every event and checks it against that row's own address text.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if ("BikeConnected".equals(intent.getAction())) {
                    Log.d("BIKE_CONNECTED_Adap",intent.getStringExtra("address"));
                    if (intent.hasExtra("address"))
                    {
                        // The address is stored even when this row does not match, so every row's
                        // receiver writes the same last-connected value. The later address-less
                        // events are matched against it.
                        address = intent.getStringExtra("address");
                        String macId = intent.getStringExtra("address");
                        if (holder.addressText.getText().equals(macId))
                        {
                            holder.BikeStatus.setText("CONNECTED");
                            holder.bikeGeofence.setVisibility(View.VISIBLE);
                            holder.bikeRssi.setVisibility(View.VISIBLE);
                            connectedFlag = true;
                        }
                        System.out.println("MacId" + address);
                        System.out.println("address" + holder.addressText.getText());
                    }
                    Log.d("close","9");
                }

                if ("BikeDisconnected".equals(intent.getAction())) {
                    Log.d("BIKE_DISCONNECTED_Adap",intent.getStringExtra("address"));
                    if (intent.hasExtra("address"))
                    {
                        String macId = intent.getStringExtra("address");
                        // connectedFlag clears on the disconnect of any bike. Only the matching
                        // row shows DISCONNECTED, clears its validity text and hides its
                        // start/stop button.
                        connectedFlag = false;
                        if (holder.addressText.getText().equals(macId))
                        {
                            holder.BikeStatus.setText("DISCONNECTED");
                            holder.geofenceValidityText.setText("");
                            holder.StartStopBike.setVisibility(View.GONE);
                        }
                    }

                }

                if ("BikeStarted".equals(intent.getAction())) {
                    Log.d("BIKE_STARTED_Adap",intent.getStringExtra("address")+intent.getIntExtra("value",8));
                    if (intent.hasExtra("address"))
                    {
                        String macId = intent.getStringExtra("address");
                        Log.d("smartBike Status","started");
                        // Status defaults to 8 when the intent has no value. On the matching row,
                        // 2 shows Bike Started and 1 shows Bike Stopped; any other value leaves
                        // that text alone but still sets the STOP label.
                        bikeOnStatus = intent.getIntExtra("value", 8);
                        if (holder.addressText.getText().equals(macId))
                        {
                            if(bikeOnStatus == 2)
                            {
                                holder.geofenceValidityText.setText("Bike Started");
                            }
                            else if(bikeOnStatus == 1)
                            {
                                holder.geofenceValidityText.setText("Bike Stopped");
                            }
                            // The raw status is stored so the start/stop click can decide whether
                            // to ask for confirmation. STATE_OF_BUTTON keeps STOP for a later
                            // rebind of this row.
                            applicationSettings.setAppSetting(ApplicationSettings.STRING_BIKE_ON_STATUS,bikeOnStatus);
                            holder.BikeStatus.setText("CONNECTED");
                            holder.StartStopBike.setVisibility(View.VISIBLE);
                            holder.StartStopBike.setText("STOP");
                            ApplicationSettings.STATE_OF_BUTTON = "STOP";
                            Bikestate = 1;
                        }
                        else
                        {
                            holder.BikeStatus.setText("UNCONNECTED");
                        }
                    }
                }

                if ("BikeStopped".equals(intent.getAction())) {
                    Log.d("BIKE_STOPPED_Adap",intent.getStringExtra("address")+intent.getIntExtra("value",8));
                    if (intent.hasExtra("address"))
                    {
                        String macId = intent.getStringExtra("address");
                        Log.d("smartBike Status","stopped");
                        // In this branch, 0 shows Bike Stopped and 1 shows Bike Started. The
                        // stored status is set to 0 whatever value arrived, and START is kept in
                        // STATE_OF_BUTTON.
                        bikeOnStatus = intent.getIntExtra("value", 8);
                        if (holder.addressText.getText().equals(macId))
                        {
                            if(bikeOnStatus == 0)
                            {
                                holder.geofenceValidityText.setText("Bike Stopped");
                            }
                            else if(bikeOnStatus == 1)
                            {
                                holder.geofenceValidityText.setText("Bike Started");
                            }
                            applicationSettings.setAppSetting(ApplicationSettings.STRING_BIKE_ON_STATUS,0);
                            holder.BikeStatus.setText("CONNECTED");
                            holder.StartStopBike.setVisibility(View.VISIBLE);
                            holder.StartStopBike.setText("START");
                            ApplicationSettings.STATE_OF_BUTTON = "START";
                            Bikestate = 0;
                        }
                        else
                        {
                            holder.BikeStatus.setText("UNCONNECTED");
                        }
                    }
                }

                if ("BikeRssi".equals(intent.getAction())) {
                    Log.d("BIKE_RSSI_Adap",intent.getStringExtra("address")+intent.getIntExtra("rssi",1));
                    // Unlike the other events, this one is matched on its mac extra. rssi and
                    // lastRssiTIme are updated before the match check, whichever bike sent the
                    // event.
                    rssi = intent.getIntExtra("rssi", 1);
                    String macId = intent.getStringExtra("mac");
                    lastRssiTIme = System.currentTimeMillis()/1000;
                    Log.d("RSSIAdaptertext",rssi+" "+currentValue);
                    if (holder.addressText.getText().equals(macId))
                    {
                        // With threshold -80, rssi -70 gives IN RANGE and -90 gives OUT OF RANGE.
                        // The no-reading value 1 fails the first test, is not below -80, and gives
                        // NOT SEEN. A reading exactly equal to the threshold changes nothing.
                        if(rssi != 1 && rssi>currentValue)
                        {
                            holder.BikeRangeStatus.setText("IN RANGE");
                        }
                        else if(rssi<currentValue)
                        {
                            holder.BikeRangeStatus.setText("OUT OF RANGE");
                        }
                        else if(rssi == 1)
                        {
                            holder.BikeRangeStatus.setText("NOT SEEN");
                        }
                    }
                    else
                    {
                        holder.BikeStatus.setText("UNCONNECTED");
                    }

                }

                if("intent_breach_geofence".equals(intent.getAction())) {
                    Log.d("BREACH_GEOFENCE_Adap",""+intent.getIntExtra("value",2));
                    // This event applies to the row whose MAC id equals the last connected
                    // address. Value 0 means inside and 1 means outside; the default of 2 leaves
                    // the text unchanged.
                    if (holder.addressText.getText().equals(address))
                    {
                        if(intent.getIntExtra("value",2) == 0)
                        {
                            Log.d("geofence","inside");
                            holder.geofenceBreachText.setText("Inside geofence");
                            geofenceBreach = false;
                        }
                        if(intent.getIntExtra("value",2) == 1)
                        {
                            geofenceBreach = true;
                            holder.geofenceBreachText.setText("Outside geofence");

                        }
                    }
                    else
                    {
                        holder.BikeStatus.setText("UNCONNECTED");
                    }
                }
                // Clears the breach text on the last-connected row; other rows are marked
                // UNCONNECTED.
                if("intent_set_geofence".equals(intent.getAction())) {
                    Log.d("SET_GEOFENCE_Adap",""+address);
                    if (holder.addressText.getText().equals(address))
                    {
                        holder.geofenceBreachText.setText("");
                    }
                    else
                    {
                        holder.BikeStatus.setText("UNCONNECTED");
                    }
                }

                if("intent_validity_geofence".equals(intent.getAction())) {
                    Log.d("VALIDITY_GEOFENCE_Adap",""+address);
                    if (holder.addressText.getText().equals(address))
                    {
                        // Value 0 clears validityBreach and 1 sets it; any other value leaves it
                        // as it was. The flag is adapter-wide, not per row.
                        if(intent.getIntExtra("value",0) == 0){
                            validityBreach = false;
                        }
                        if(intent.getIntExtra("value",0) == 1){
                            validityBreach = true;
                        }
                    }
                    else
                    {
                        holder.BikeStatus.setText("UNCONNECTED");
                    }
                }

                if("BikeRssiUpdated".equals(intent.getAction())) {
                    Log.d("BIKERSSITHRESHDUPAdap",""+address);
                    if (holder.addressText.getText().equals(address))
                    {
                        // Reloads the threshold from the app setting that UPDATE writes, so later
                        // range checks and the start/stop gate use the new value.
                        if (context != null) {
                            ApplicationSettings settings = new ApplicationSettings(context.getApplicationContext());
                            currentValue  = settings.getAppSetting(ApplicationSettings.STRING_RSSI_SMARTBIKE);
                            Log.d("currentBikeRssiUpdateI",""+currentValue);
                        }
                    }
                    else
                    {
                        holder.BikeStatus.setText("UNCONNECTED");
                    }
                }

                if("BikeScanRssi".equals(intent.getAction())) {
                    Log.d("BIKE_SCAN_RSSI_Adap",intent.getIntExtra("rssi",1)+" ");
                    // Scan readings update the shared rssi and are judged for the last-connected
                    // row by the same rules as BikeRssi.
                    rssi = intent.getIntExtra("rssi", 1);
                    if (holder.addressText.getText().equals(address))
                    {
                        if(rssi != 1 && rssi>currentValue)
                        {
                            holder.BikeRangeStatus.setText("IN RANGE");
                        }
                        else if(rssi<currentValue)
                        {
                            holder.BikeRangeStatus.setText("OUT OF RANGE");
                        }
                        else if(rssi == 1)
                        {
                            holder.BikeRangeStatus.setText("NOT SEEN");
                        }
                    }
                    else
                    {
                        holder.BikeStatus.setText("UNCONNECTED");
                    }
                }

            }
        };
        // Kept on the holder so the next bind or onViewRecycled can unregister it.
        // registerForLocalBroadcast then registers this same receiver through mMessageReceiver.
        holder.receiver = mMessageReceiver;
        registerForLocalBroadcast();

        holder.ConnectDisconnectBike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                System.out.println("connected");
                // The branch follows the button's current label. Connect sends the row's address
                // text as mac, and disconnect sends the MAC id of the model at the captured
                // position. Each branch flips the label at once instead of waiting for a
                // connection event.
                if (holder.ConnectDisconnectBike.getText() == "CONNECT") {
                    System.out.println("connected");
                    intent = new Intent("BikeConnect");
                    holder.ConnectDisconnectBike.setText("DISCONNECT");
                    intent.putExtra("mac",holder.addressText.getText());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    intent = new Intent("BikeDisconnect");
                    holder.ConnectDisconnectBike.setText("CONNECT");
                    intent.putExtra("mac",AssignedSmartBikeList.get(position).getMacId());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        });

        holder.StartStopBike.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The stored status is reloaded because the adapter field can be overwritten by
                // another bike's start or stop event, while the setting is written only for the
                // matching row.
                bikeOnStatus = applicationSettings.getAppSettingInt(ApplicationSettings.STRING_BIKE_ON_STATUS);
                long validity = applicationSettings.getAppSetting(ApplicationSettings.STRING_GEOFENCE_VALIDITY_TIME);
                long totalTime = (validity - System.currentTimeMillis()/1000)/60;
                long currentTime = System.currentTimeMillis()/1000;
                // Starting or stopping is allowed only when the last RSSI reading, from any bike,
                // passes the same in-range test as the row text. With threshold -80, rssi -70
                // passes, while -85 or the no-reading value 1 shows the toast.
                if(rssi != 1 && rssi > currentValue)
                {
                    // START sends value 1 at once. STOP sends value 0, and first asks for
                    // confirmation only when the stored status is 2.
                    if (holder.StartStopBike.getText() == "START")
                    {
                        Intent intent = new Intent("BikeStartStopStatus");
                        holder.StartStopBike.setText("STOP");
                        ApplicationSettings.STATE_OF_BUTTON = "STOP";
                        intent.putExtra("value", 1);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        Bikestate = 0;
                    }
                    else if (holder.StartStopBike.getText() == "STOP")
                    {
                        // Status 2 is the value that BikeStarted shows as Bike Started, so
                        // stopping it needs a YES. The label and STATE_OF_BUTTON change only after
                        // YES; CANCEL changes nothing.
                        if (bikeOnStatus == 2)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Are you sure you want to stop the bike?")
                                    .setPositiveButton("YES", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            Intent intent = new Intent("BikeStartStopStatus");
                                            holder.StartStopBike.setText("START");
                                            ApplicationSettings.STATE_OF_BUTTON = "START";
                                            intent.putExtra("value", 0);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                            Bikestate = 1;
                                        }
                                    })
                                    .setNegativeButton("CANCEL", null);
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        else
                        {
                            Log.d("BikeStartStopStatus: ",bikeOnStatus+" ");
                            Intent intent = new Intent("BikeStartStopStatus");
                            holder.StartStopBike.setText("START");
                            ApplicationSettings.STATE_OF_BUTTON = "START";
                            intent.putExtra("value", 0);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            Bikestate = 1;
                        }
                    }
                }
                else{
                    Log.d("bikerssi: ",rssi+" "+currentValue);
                    if (context != null)
                    {
                        Toast.makeText(context.getApplicationContext(), "OPERATION NOT ALLOWED , MOVE CLOSER TO BIKE", Toast.LENGTH_SHORT).show();
                    }
                }

            }

        });

    }

    /**
     * Unregisters and drops the row's receiver, so a recycled row stops reacting to events until
     * it is bound again.
     */
    @Override
    public void onViewRecycled(@NonNull SmartBikeListViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(holder.receiver);
            holder.receiver = null;
        }
    }

    @Override
    public int getItemCount() {
        return AssignedSmartBikeList.size();
    }

    /**
     * Returns the adapter's own list, including the preferred flags edited by the checkboxes.
     */
    public List<SmartBikeModel> getAssignedSmartBikeList() {
        return AssignedSmartBikeList;
    }



    /**
     * Caches the row's views together with the receiver currently registered for the row.
     */
    public class SmartBikeListViewHolder extends RecyclerView.ViewHolder {
        TextView BikeName;
        TextView BikeStatus;
        TextView BikeRangeStatus;
        TextView geofenceBreachText;
        TextView geofenceValidityText;
        Button ConnectDisconnectBike;
        Button StartStopBike;
        CheckBox PreferredBike;
        ImageButton bikeLocation;
        ImageButton bikeGeofence;
        ImageButton bikeRssi;
        TextView addressText;
        String address = "";
        /**
         * Receiver registered for this holder's current binding; null before the first bind and
         * after recycling.
         */
        BroadcastReceiver receiver;

        public SmartBikeListViewHolder(@NonNull View itemView) {
            super(itemView);
            BikeName = itemView.findViewById(R.id.bikeName);
            BikeStatus = itemView.findViewById(R.id.bikeStatusTextView);
            BikeRangeStatus = itemView.findViewById(R.id.bikeRangeStatusTextView);
            geofenceBreachText = itemView.findViewById(R.id.geofenceBreachTextView);
            geofenceValidityText = itemView.findViewById(R.id.geofenceValidityTextView);
            addressText = itemView.findViewById(R.id.address);
            // The MAC id replaces this text when the holder is bound.
            addressText.setText(address);
            StartStopBike = itemView.findViewById(R.id.bikeStartStopButton);
            ConnectDisconnectBike = itemView.findViewById(R.id.connectBike);
            bikeLocation = itemView.findViewById(R.id.bikeLocation);
            bikeGeofence = itemView.findViewById(R.id.bikeGeofence);
            // A stored threshold of 0 is treated as unset and keeps the current value. With
            // nothing saved, the threshold stays at -200, and any reading above -200 other than 1
            // counts as in range.
            if (context != null)
            {
                long val = applicationSettings.getAppSetting(ApplicationSettings.STRING_RSSI_SMARTBIKE);
                if(val != 0)
                    currentValue  =  applicationSettings.getAppSetting(ApplicationSettings.STRING_RSSI_SMARTBIKE);
                Log.d("currentBikeRssiOnCreate",""+currentValue);
            }

        }
    }
}
