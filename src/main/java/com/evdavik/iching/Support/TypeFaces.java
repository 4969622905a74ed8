/*
 * Typefaces from the app's assets, each loaded once: 0 for the texts and buttons, 1 for the
 * comments and contacts.
 */
package com.evdavik.iching.Support;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypeFaces {

    private static final String[] FONTS = {"fonts/main.ttf", "fonts/comment.ttf"};
    private static final Hashtable<Integer, Typeface> cache = new Hashtable<>();

    public static Typeface get(Context context, int font) {
        synchronized (cache) {
            if (!cache.containsKey(font)) {
                cache.put(font, Typeface.createFromAsset(context.getAssets(), FONTS[font]));
            }
            return cache.get(font);
        }
    }
}
