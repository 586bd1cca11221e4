/*
 * Keeps one process-wide FontCache whose HashMap maps an asset path to the Typeface built from it,
 * so repeated requests for a path reuse the first Typeface. getInstance creates the instance under
 * a lock on first use, but getTypeface itself is not synchronized.
 */
package com.jalroza.agrinet.utils.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each font file from the assets once and hands out the same Typeface afterwards.
 */
public class FontCache {
    private static FontCache instance;
    private final Context context;
    private final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

    private FontCache(Context context) {
        // The application context is kept rather than the caller's, because the static instance
        // outlives any Activity passed in.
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
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
            fonts.put(asset, typeface);
        }
        return typeface;
    }
}
