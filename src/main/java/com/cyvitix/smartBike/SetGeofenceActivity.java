/*
 * Lets the user enter a geofence centre, radius and validity in minutes, then stores it and
 * announces it to other components. The latitude and longitude fields are filled from the last
 * known location, and the geofence already stored is shown with its remaining time. Each field's
 * text watcher copies its text into a matching string field, and the set button checks those in a
 * fixed order before saving them to ApplicationSettings and sending a local "intent_set_geofence"
 * broadcast. Validity is saved as an expiry time in epoch seconds but broadcast as the minutes
 * typed.
 */
package com.cyvitix.smartBike;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.regex.Pattern;

public class SetGeofenceActivity extends AppCompatActivity {

    private AppCompatEditText latEdit , longEdit , radiusEdit, validityEdit;

    private Button setButton;
    /**
     * radius and validity stay null until their fields are edited, which is why the set button
     * tests for null as well as empty.
     */
    private String latitude , longitude , radius , validity;
    private AppCompatTextView prevVAlue;
    private Pattern pattern;


    public SetGeofenceActivity() {
        // Accepts an optional minus sign, digits, then an optional fraction with at least one
        // digit: "12.5" and "-0.75" match, while ".5", "+3", "1e3" and " 3" do not.
        pattern = Pattern.compile("-?\\d+(\\.\\d+)?");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_geofence);
        latEdit = findViewById(R.id.customer_edit);
        prevVAlue = findViewById(R.id.prevValue);

        latEdit.setText(ApplicationSettings.LAST_KNOWN_LATITUDE);
        // setText runs before the watchers are added, so no watcher copies this value; latitude is
        // therefore filled here directly, and longitude below in the same way.
        latitude =(ApplicationSettings.LAST_KNOWN_LATITUDE);

        longEdit = findViewById(R.id.user_edit);
        longEdit.setText(ApplicationSettings.LAST_KNOWN_LONGITUDE);
        longitude = (ApplicationSettings.LAST_KNOWN_LONGITUDE);

        Log.d("accuracy" , "" + ApplicationSettings.LAST_KNOWN_ACCURACY);


        radiusEdit = findViewById(R.id.staff_id_edit);
        validityEdit = findViewById(R.id.validity_edit);

        setButton = findViewById(R.id.set_button);
        ApplicationSettings applicationSettings = new ApplicationSettings(getApplicationContext());
        String latitudeSet = applicationSettings.getAppSettingString(ApplicationSettings.STRING_GEOFENCE_LATITUDE);
        String longitudeSet = applicationSettings.getAppSettingString(ApplicationSettings.STRING_GEOFENCE_LONGITUDE);
        String radiusSet = applicationSettings.getAppSettingString(ApplicationSettings.STRING_GEOFENCE_RADIUS);
        long validitySet = applicationSettings.getAppSetting(ApplicationSettings.STRING_GEOFENCE_VALIDITY_TIME);
        // The stored validity is an expiry in epoch seconds, and validityLeft is the whole minutes
        // remaining, truncated: expiry 1,001,800 at now 1,000,000 gives 1800 seconds, so 30
        // minutes, and 59 seconds left shows as 0 minutes.
        long validityLeft = (validitySet - System.currentTimeMillis() / 1000) / 60;
        long validityLeftnew = validitySet - System.currentTimeMillis() / 1000;
        // Show the currently stored geofence and its remaining validity
        if(validitySet > 0 && validityLeftnew <= 0){
            prevVAlue.setText("Current Values: \n\n Latitude : " +latitudeSet+" \n Longitude : " +longitudeSet+" \n Radius:" +radiusSet+" \n Validity has expired" );

        }else
            if(validitySet > 0 && validityLeftnew > 0)
        {
            prevVAlue.setText("Current Values: \n\n Latitude : " +latitudeSet+" \n Longitude : " +longitudeSet+" \n Radius:" +radiusSet+" \n Expiring in "+ validityLeft+" minutes");
        }


        addLatEditTextListener();
        addLongEditTextListener();
        addRadiusEditTextListener();

        addValidityEditTextListener();
        addButtonListener();
    }

    public void addLatEditTextListener() {
        latEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Clearing the field empties latitude too and sets the error.
                latitude = s.toString();
                if (s.length() == 0)
                   latEdit.setError("Enter latitude");

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    public void addLongEditTextListener() {
        longEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // As with latitude, clearing the field empties longitude.
                longitude = s.toString();
                if (s.length() == 0)
                    longEdit.setError("Enter longitude");

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void addRadiusEditTextListener() {
        radiusEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                radius= s.toString();
                if (s.length() == 0)
                    radiusEdit.setError("Enter radius");

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void addValidityEditTextListener() {
        validityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Validity is in minutes; fractions are allowed and are turned into seconds when
                // saved.
                validity= s.toString();
                if (s.length() == 0)
                    validityEdit.setError("Enter validity");

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void addButtonListener() {
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, so each tap marks at most
                // one field: first emptiness for each field, then number format, then a positive
                // radius and validity.
                if (latitude == null || latitude.length() == 0)  {
                    latEdit.setError("Latitude is required");

                } else if (longitude == null || longitude.length() == 0) {
                    longEdit.setError("Longitude is required");

                } else
                    if (radius == null || radius.length() == 0) {
                    radiusEdit.setError("Radius is required");

                }  else if (validity == null || validity.length() == 0) {
                    validityEdit.setError("Validity is required");

                }  else if (!isNumeric(latitude)) {
                    // Text that fails isNumeric ends the click with no error set on any field, as
                    // with a latitude of "12,5".
                    return;
                }
                else if (!isNumeric(longitude)) {
                    return;
                }
                else if (!isNumeric(validity)) {
                    return;
                }
                else if (!isNumeric(radius)) {
                    return;
                }

                else if(Double.parseDouble(radius) <=0.0 && Double.parseDouble(radius) <=0)
                    radiusEdit.setError("Radius cannot be zero");

                else if(Double.parseDouble(validity) <= 0)
                    validityEdit.setError("Validity must be more than zero");

                else{

                    // Expiry is stored as epoch seconds, now plus validity minutes times 60. For
                    // example, "30" at now 1,000,000 gives 1,001,800, and "0.5" gives 1,000,030.
                    long currentTime = System.currentTimeMillis() / 1000;
                    // The cast truncates toward zero, so a validity of "0.01" minutes adds 0
                    // seconds and the expiry equals the current time.
                    long expiresin = currentTime + (long) (Double.parseDouble(validity)*60);


                    ApplicationSettings applicationSettings = new ApplicationSettings(getApplicationContext());
                    // The strings are saved exactly as typed; only validity is turned into an
                    // expiry before saving.
                    applicationSettings.setAppSetting(ApplicationSettings.STRING_GEOFENCE_LATITUDE,latitude);
                    applicationSettings.setAppSetting(ApplicationSettings.STRING_GEOFENCE_LONGITUDE,longitude);
                    applicationSettings.setAppSetting(ApplicationSettings.STRING_GEOFENCE_RADIUS,radius);
                    applicationSettings.setAppSetting(ApplicationSettings.STRING_GEOFENCE_VALIDITY_TIME,expiresin);




                    // The broadcast carries the typed strings, with validity still in minutes
                    // rather than the stored expiry, and finish closes the screen only after this
                    // successful path.
                    Intent intent = new Intent("intent_set_geofence");
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("radius", radius);
                    intent.putExtra("validity", validity);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    finish();


                }
            }
        });
    };

    /**
     * Returns false for null; otherwise matches() needs the whole string to fit the pattern, so no
     * extra characters are allowed.
     */
    public boolean isNumeric(String strNum) {
        if (strNum == null) {
            return false;
        }
        return pattern.matcher(strNum).matches();
    }

}
