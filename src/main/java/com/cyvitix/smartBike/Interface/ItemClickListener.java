/*
 * Callback receiving the clicked view, its position, and whether the press was long.
 */
package com.cyvitix.smartBike.Interface;

import android.view.View;

public interface ItemClickListener {

    void onClick(View view, int position, boolean isLongClick);
}
