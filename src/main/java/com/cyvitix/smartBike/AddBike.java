package com.cyvitix.smartBike;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity that MainActivity's Add Bike intent names, with no screen of its own. Nothing in
 * the app opens it: the Add Bike menu item is always hidden.
 */
public class AddBike extends AppCompatActivity {
}
