/*
 * The base of every screen: it shows the screen in the language saved by LocaleManager.
 */
package com.evdavik.iching.Localization;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityBase extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }
}
