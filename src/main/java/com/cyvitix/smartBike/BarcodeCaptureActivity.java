package com.cyvitix.smartBike;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Kept in its plainest form: nothing in the app requests a barcode scan, so it is only the
 * activity that MainActivity's intents and EnterSBmFragment's field name, with no camera or screen.
 */
public class BarcodeCaptureActivity extends AppCompatActivity {
}
