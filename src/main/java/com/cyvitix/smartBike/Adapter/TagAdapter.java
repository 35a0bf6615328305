package com.cyvitix.smartBike.Adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * An empty pager with no layout of its own: nothing creates it and no screen shows it
 * (MainActivity only hands its never-set field to a ViewPager).
 */
public class TagAdapter extends PagerAdapter {

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
