package com.cyvitix.smartBike;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView in the app's general font, loaded once through FontCache from assets/fonts. When the
 * font cannot be loaded the default typeface stays.
 */
public class GeneralTextView extends AppCompatTextView {

    public static final String FONT_NAME = "DejaVuSans.ttf";

    public GeneralTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface(FONT_NAME, context);
        if (customFont != null) {
            // Keeps the bold/italic style set in the layout.
            setTypeface(customFont, getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
        }
    }
}
