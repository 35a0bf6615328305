/*
 * Keeps one Typeface per font file name, loading it from the assets' fonts folder on first request
 * and returning the cached instance after that.
 */
package com.cyvitix.smartBike;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

    private static HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getTypeface(String fontname, Context context) {
        Typeface typeface = fontCache.get(fontname);

        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontname);
            } catch (Exception e) {
                // A failed load returns null and caches nothing, so the next call tries again.
                return null;
            }

            fontCache.put(fontname, typeface);
        }

        return typeface;
    }
}
