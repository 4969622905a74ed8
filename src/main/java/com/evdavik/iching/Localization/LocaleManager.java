/*
 * Keeps the language the user chose in the start screen's list and applies it: setLocale wraps a
 * context in the saved language, and setNewLocale saves a new choice and rebuilds MyLab's texts in
 * it. Until a choice is saved, the device language is used when the app has it, else English.
 */
package com.evdavik.iching.Localization;

import android.content.Context;
import android.content.res.Configuration;

import com.evdavik.iching.MyLab;

import java.util.Arrays;
import java.util.Locale;

public class LocaleManager {

    /**
     * Index of each language as FragmentLanguage lists it.
     */
    static final String[] LANGUAGES = {"en", "ru"};
    private static final String PREFS = "language";
    private static final String LANGUAGE = "language";

    public static Context setLocale(Context context) {
        Locale locale = new Locale(LANGUAGES[getLanguage(context)]);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    public static void setNewLocale(Context context, int language) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(LANGUAGE, language).commit();
        // MyLab holds names and texts read in the old language.
        MyLab.get(context).createAll(setLocale(context));
    }

    static int getLanguage(Context context) {
        int device = Arrays.asList(LANGUAGES).indexOf(Locale.getDefault().getLanguage());
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(LANGUAGE, Math.max(device, 0));
    }
}
