package com.jalroza.agrinet.utils.fonts;

import android.content.Context;
import android.graphics.Typeface;

import com.jalroza.agrinet.utils.DebugLog;

import java.util.HashMap;

/**
 * Loads each font file from the assets once and hands out the same Typeface afterwards. A font
 * that cannot be loaded gives null, which leaves the view's own typeface in place.
 */
public class FontCache {
    private static FontCache instance;
    private final Context context;
    private final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

    private FontCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FontCache getInstance(Context context) {
        if (instance == null) {
            instance = new FontCache(context);
        }
        return instance;
    }

    public Typeface getTypeface(String asset) {
        Typeface typeface = fonts.get(asset);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), asset);
            } catch (Exception e) {
                DebugLog.logError("FontCache", "Cannot load font " + asset + ": " + e);
                return null;
            }
            fonts.put(asset, typeface);
        }
        return typeface;
    }
}
