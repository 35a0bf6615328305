/*
 * Lets the user pick one of their assigned bikes by client id and passes the chosen device id to
 * the rest of the app through local broadcasts and static ApplicationSettings fields. onCreateView
 * calls setSBMTree, which reads the saved bike tree into three parallel collections: the SbmList
 * entries, the client-id strings shown in the AutoCompleteTextView, and a map from client id to
 * device id. onResume registers the receiver and, half a second later, broadcasts a refresh
 * request; an "onRefreshSBMTree" reply clears and rebuilds the three collections. Submit looks the
 * typed id up in the map, stores and broadcasts the device id, then swaps every fragment in the
 * manager for ShowSBMDetailsFragment.
 */
package com.cyvitix.smartBike;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.cyvitix.smartBike.Model.SbmList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

public class EnterSBmFragment extends Fragment{
    protected View mView;
    private ProgressDialog progressDialog;
    private EditText enterKeyfob, enterVIN, enterSBM;
    private ImageButton mBarcodeSBM;
    private AppCompatButton submit;
    /**
     * Request code that onActivityResult compares against to recognise the barcode scanner's
     * result.
     */
    private static final int RC_BARCODE_CAPTURE_SBM = 9001;
    private AutoCompleteTextView mTaglist;
    private ImageButton mTaglistDropdown;
    private List<String> dropDownList;
    ApplicationSettings applicationSettings;
    /**
     * Entries from the saved bike tree, filled together with dropDownList and sbmTagMap so the
     * three stay in step.
     */
    List<SbmList> sbmList;
    SmartDatabaseHandler smartDatabaseHandler;
    /**
     * Maps client id to device id; its keys are the only text submit accepts, and its values are
     * sent as the connection target. If a client id repeats, the last device id wins.
     */
    Map<String,String> sbmTagMap;
    BarcodeCaptureActivity activity;
    private OkHttpClient client;
    /**
     * Logged-in user id, read in onCreateView and sent with each refresh request and to
     * Utils.setUpUserList.
     */
    private String userID ="";
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onPause() {
        // progressDialog is created in onCreateView, so this needs the view to have been created
        // before pausing; unregistering here pairs with the registration in onResume.
        progressDialog.cancel();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the delayed refresh is posted means the receiver is in place when the
        // "onRefreshSBMTree" reply arrives.
        registerForLocalBroadcast();
        Handler handler = new Handler();
        // Sends the refresh request 500 ms after resuming; getContext() is read when the runnable
        // runs, not when it is posted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent refreshSBMTree = new Intent("refreshSBMTree");
                refreshSBMTree.putExtra("dialogMessage","Refreshing your assigned Bikes");
                refreshSBMTree.putExtra("userId",userID);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(refreshSBMTree);
            }
        },500);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("CheckingFragment","EnterSBMFragment");
        View view = inflater.inflate(R.layout.fragment_enter_sbm, container, false);
        progressDialog = new ProgressDialog(getContext());
        mTaglist = view.findViewById(R.id.Add_Bike_Tagname_AutoCompleteTextview);
        mTaglistDropdown = view.findViewById(R.id.Add_Bike_Tagname_ImageButton);
        submit = view.findViewById(R.id.submit_detail);
        applicationSettings = new ApplicationSettings(getContext());
        userID = applicationSettings.getAppSettingString(ApplicationSettings.LOGIN_USER_ID);
        dropDownList = new ArrayList<>();
        // Clearing the static target means no bike is selected until submit succeeds on this
        // screen.
        ApplicationSettings.CONNECT_TO_THIS_SBM = null;
        smartDatabaseHandler = new SmartDatabaseHandler(getContext());
        sbmTagMap = new HashMap<>();
        sbmList = new ArrayList<>();
        // Must come after dropDownList, sbmTagMap and mTaglist exist, because setSBMTree fills the
        // collections and binds them to mTaglist.
        setSBMTree();
        mTaglistDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTaglist.showDropDown();
            }
        });

        mTaglist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTaglist.showDropDown();
            }
        });
        addOnClickListenerOfSubmit();
        return view;

    }
    /**
     * Appends each entry's client id to the dropdown and maps it to its device id without clearing
     * first, so a rebuild needs the collections emptied beforehand, as the receiver does. With
     * entries A→d1 and B→d2 the dropdown lists A, B and the field is prefilled with A.
     */
    private void setSBMTree(){
        sbmList = Utils.extractSBMTree(applicationSettings);
        for(int i=0; i<sbmList.size();i++){
            dropDownList.add(sbmList.get(i).getClientId());
            sbmTagMap.put(sbmList.get(i).getClientId(),sbmList.get(i).getDeviceId());
        }
        Log.d("SBMListSize",sbmList.size()+" "+dropDownList.size()+" "+sbmTagMap.size());
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, dropDownList);
        if(dropDownList.size()>0){
            mTaglist.setText(dropDownList.get(0));
        }
        // A threshold of 1 shows suggestions after a single typed character.
        mTaglist.setThreshold(1);
        mTaglist.setAdapter(adapter);
    }
    private void addOnClickListenerOfSubmit(){
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text must match a key of sbmTagMap exactly; the later search of
                // sbmList ignores case, but this map check does not, so text that differs only in
                // case is rejected here.
                if(mTaglist.getText().toString().trim().length()>0 && sbmTagMap.containsKey(mTaglist.getText().toString().trim())){
                    // Clears status strings left over from any earlier bike before the new
                    // connection starts.
                    ApplicationSettings.STATE_OF_BUTTON = "";
                    ApplicationSettings.BIKE_STATUS = "";
                    ApplicationSettings.GEOFENCE_STATUS = "";

                    // Stops at the first entry whose client id matches, so with duplicate client
                    // ids the first entry is used here while sbmTagMap holds the last one's device
                    // id.
                    for(int i=0 ; i< sbmList.size();i++){
                        if(sbmList.get(i).getClientId().equalsIgnoreCase(mTaglist.getText().toString().trim())){
                            Utils.setUpUserList(sbmList.get(i), applicationSettings,userID );
                            break;
                        }
                    }
                    Toast.makeText(getContext(), "Initiating Connection with Tag", Toast.LENGTH_LONG).show();
                    // The request to start the tag link service goes out before the connect
                    // request that names the device id.
                    Intent startTagLink = new Intent("startTaglinkService");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(startTagLink);
                    Intent connectSbmIntent = new Intent("connect_sbm");
                    ApplicationSettings.CONNECT_TO_THIS_SBM = sbmTagMap.get(mTaglist.getText().toString().trim());
                    ApplicationSettings.BARCODE_ID_OF_SBM = mTaglist.getText().toString().trim();
                    connectSbmIntent.putExtra("sbmTag", ApplicationSettings.CONNECT_TO_THIS_SBM);
                    Log.d("SBMPairing", ApplicationSettings.CONNECT_TO_THIS_SBM);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(connectSbmIntent);

                    // Stores the device id and client id in settings as well as in the static
                    // fields, so they outlast the in-memory values.
                    applicationSettings.setAppSetting(ApplicationSettings.PERSIST_SBM,ApplicationSettings.CONNECT_TO_THIS_SBM);
                    Log.d("SBMSaved",applicationSettings.getAppSettingString(ApplicationSettings.PERSIST_SBM));
                    applicationSettings.setAppSetting(ApplicationSettings.BARCODE_ID_PERSIST, ApplicationSettings.BARCODE_ID_OF_SBM);

                    // Removes every fragment the manager holds, this one included, each in its own
                    // transaction, before the details fragment is added.
                    if(getFragmentManager()!=null){
                        for (Fragment fragment:getFragmentManager().getFragments()) {
                            if(fragment != null)
                                getFragmentManager().beginTransaction().remove(fragment).commit();
                        }
                    }



                    Intent showMenuItems = new Intent("visibilityMenuItems");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(showMenuItems);
                    Fragment fragment = new ShowSBMDetailsFragment();

                    Bundle bundle = new Bundle();
                    // The flag tells ShowSBMDetailsFragment that it was opened from this screen.
                    bundle.putBoolean("fromEnterSBMFragment",true);
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.container_fragment, fragment, "show sbm fragment");
                    Log.d("SBMShowFragment", "Adding Fragment");
                    transaction.commit();

                }
                else {
                    Toast.makeText(getContext(), "SBM Tag doesn't exists",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_BARCODE_CAPTURE_SBM) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    enterSBM.setText(barcode.displayValue);
                    ApplicationSettings.BARCODE_SCAN = true;
                    ApplicationSettings.BARCODE_SCAN = true;
                    Log.d("barcodeValueSBM",barcode.displayValue);
                } else {
                    Log.d("barcode", "No barcode captured, intent data is null");
                }
            }
        }
    }
    /**
     * Listens for the bike-tree refresh reply and for disconnect notices.
     */
    private void registerForLocalBroadcast(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("onRefreshSBMTree");
        filter.addAction("disconnectsbm");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,filter);

    }
    /**
     * On "onRefreshSBMTree" it empties all three collections before rebuilding, so refreshed
     * entries replace the old ones instead of adding to them. On "disconnectsbm" it closes the
     * progress dialog. The getContext() checks skip the toast once the fragment is detached.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("onRefreshSBMTree".equals(intent.getAction())) {
                sbmList.clear();
                dropDownList.clear();
                sbmTagMap.clear();
                Log.d("refreshingSBMTree", "onExtractSBMTreeCalled");
                setSBMTree();
                if(getContext()!= null)
                    Toast.makeText(getContext(),"Assigned Bike's Refreshed",Toast.LENGTH_LONG).show();
            }
            if ("disconnectsbm".equals(intent.getAction())) {
                progressDialog.cancel();

                if(getContext()!= null)
                    Toast.makeText(getContext(),"SBM Disconnected Please Try Again!",Toast.LENGTH_LONG).show();
            }
        }
    };


}
