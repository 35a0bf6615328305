package com.cyvitix.smartBike;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity that MainActivity's intents and EnterSBmFragment's field name, with no camera or
 * screen. Nothing in the app requests a barcode scan.
 */
public class BarcodeCaptureActivity extends AppCompatActivity {
}
