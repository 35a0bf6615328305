package com.cyvitix.smartBike;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Kept in its plainest form: nothing in the app reaches it (the Add Bike menu item is always
 * hidden), so it is only the activity that MainActivity's intent names, with no screen of its own.
 */
public class AddBike extends AppCompatActivity {
}
