/*
 * Runs the start screen, wiring the menu buttons, the language picker, a random advice text and
 * the label of the save/full-version button. onCreate seeds MyLab's full-version flag from the
 * billing preferences that BillingHelper writes, makes checkFull the billing listener and starts
 * the billing connection. onResume asks billing again and refreshes the label. Between onStart and
 * onStop the activity also watches MoreDivinations' catalog preferences and shows or hides the
 * notification badge when they change.
 */
package com.evdavik.iching;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.evdavik.iching.CustomViews.MyButton;
import com.evdavik.iching.CustomViews.MyTextView;
import com.evdavik.iching.Localization.ActivityBase;
import com.evdavik.iching.Localization.FragmentLanguage;
import com.evdavik.iching.Localization.LocaleManager;

import java.util.Random;

public class ActivityStart extends ActivityBase implements FragmentLanguage.ChangeLanguage {

    FragmentLanguage fragmentLanguage;
    /**
     * Held in a field so the same instance can be unregistered in onStop; SharedPreferences keeps
     * listeners only weakly, so an inline lambda could be garbage-collected.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener appsListener = (sharedPreferences, key) -> updateAppsNotification();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        fragmentLanguage = (FragmentLanguage)getSupportFragmentManager()
                .findFragmentById(R.id.fragmentLanguage);
        // The language list starts hidden, and the icon shows the image of the current language.
        fragmentLanguage.hide();
        ((ImageView)findViewById(R.id.langIcon)).setImageResource(fragmentLanguage.getImg());

        // The cached flag is applied first so the button label is right before the billing query
        // answers.
        SharedPreferences billingPrefs = getSharedPreferences("billing", MODE_PRIVATE);
        boolean fullVersion = billingPrefs.getBoolean("full_version_active", false);
        MyLab.get(this).setFullVersion(fullVersion);
        // Every billing outcome only refreshes the button label; the new state itself is already
        // stored in MyLab by BillingHelper.
        MyLab.get(this).getBillingHelper().setListener(isFullVersion -> checkFull());
        MyLab.get(this).getBillingHelper().startConnection();

        findViewById(R.id.iconAuthor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCustom.newInstance(DialogCustom.AUTHOR).show(getSupportFragmentManager(), "dialog");
            }
        });

        findViewById(R.id.iconPref).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCustom.newInstance(DialogCustom.TEXT_PREFS).show(getSupportFragmentManager(), "dialog");
            }
        });

        String[] advices = getResources().getStringArray(R.array.advices);

        ((MyTextView)findViewById(R.id.advice)).setMovementMethod(new ScrollingMovementMethod());
        // Each tap scrolls back to the top and shows a random advice, which may be the one already
        // shown.
        findViewById(R.id.advice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.advice).scrollTo(0, 0);
                ((MyTextView)findViewById(R.id.advice)).setText(advices[
                        new Random().nextInt(advices.length)]);
            }
        });
        // Shows a first advice as soon as the screen opens.
        findViewById(R.id.advice).performClick();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Purchases can change while the app is in the background, so they are checked again on
        // every resume; checkFull shows the cached state meanwhile.
        MyLab.get(this).getBillingHelper().queryPurchases();
        checkFull();
    }

    /**
     * Swaps the language icon for the language list; changeLanguage swaps them back.
     */
    public void onLangClick(View view) {
        fragmentLanguage.show();
        findViewById(R.id.langIcon).setVisibility(View.INVISIBLE);
    }

    @Override
    public void changeLanguage(int i) {
        findViewById(R.id.langIcon).setVisibility(View.VISIBLE);
        fragmentLanguage.hide();
        setNewLocale(ActivityStart.this, i);
        ((ImageView)findViewById(R.id.langIcon)).setImageResource(fragmentLanguage.getImg());
    }

    /**
     * Saves the new locale and relaunches this activity's own intent with NEW_TASK and CLEAR_TASK,
     * which clears the task so all screens are rebuilt with the new resources, using a fade.
     */
    private void setNewLocale(AppCompatActivity activity, int language) {
        LocaleManager.setNewLocale(this, language);
        Intent intent = activity.getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Each button id yields either an intent or a dialog, and since the ids differ only one branch
     * runs. The save button opens ActivitySave when MyLab reports the full version and ActivityBuy
     * otherwise.
     */
    public void onClick(View view) {
        Intent intent = null;
        DialogCustom dialog = null;
        if (view.getId() == R.id.toAbout) {
            dialog = DialogCustom.newInstance(DialogCustom.ABOUT);
        } if (view.getId() == R.id.toGalley) {
            intent = new Intent(ActivityStart.this, ActivityGallery.class);
        } if (view.getId() == R.id.toStart) {
            intent = new Intent(ActivityStart.this, ActivityChoose.class);
        } if (view.getId() == R.id.toMore) {
            dialog = DialogCustom.newInstance(DialogCustom.MORE_DIVINATIONS);
        } else if (view.getId() == R.id.toSaveFull) {
            if (MyLab.get(this).isFull()){
                intent = new Intent(ActivityStart.this, ActivitySave.class);
            } else {
                intent = new Intent(ActivityStart.this, ActivityBuy.class);
            }
        }
        if (intent != null)
            startActivity(intent);
        if (dialog != null)
            dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Labels the button toSave when the full version is active and toFull otherwise, matching
     * where onClick sends it.
     */
    public void checkFull(){
        ((MyButton)findViewById(R.id.toSaveFull)).setText(
                MyLab.get(this).isFull() ? getString(R.string.toSave) : getString(R.string.toFull));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshed right away because changes made while the activity was stopped were not heard.
        MoreDivinations.getCatalogPrefs(this).registerOnSharedPreferenceChangeListener(appsListener);
        updateAppsNotification();
    }

    @Override
    protected void onStop() {
        MoreDivinations.getCatalogPrefs(this).unregisterOnSharedPreferenceChangeListener(appsListener);
        super.onStop();
    }

    private void updateAppsNotification() {
        SharedPreferences prefs = MoreDivinations.getCatalogPrefs(this);
        boolean hasUnseenUpdate = MoreDivinations.hasUnseenUpdate(prefs);

        findViewById(R.id.notification).setVisibility(hasUnseenUpdate ? View.VISIBLE : View.GONE);
    }
}
