/*
 * Shows the purchase screen, whose three buttons either cancel, buy the full version or open a
 * store link. Cancel finishes with RESULT_CANCELED. Buy hands the purchase to the shared billing
 * helper and closes this screen. The store-link button is shown, and a problem note is appended to
 * the message, only for the localization that the hint check detects.
 */
package com.evdavik.iching;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evdavik.iching.CustomViews.MyTextView;
import com.evdavik.iching.Localization.ActivityBase;

public class ActivityBuy extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buy);
        findViewById(R.id.leftButton).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.rightButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyLab.get(ActivityBuy.this).getBillingHelper().launchPurchaseFlow(ActivityBuy.this, ActivityBuy.this.getString(R.string.fullId));
                // The screen closes right after the flow is launched, so this activity never sees
                // the purchase outcome.
                ActivityBuy.this.finish();
            }
        });
        findViewById(R.id.restore).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The store address comes from a string resource, so each localization can point
                // elsewhere.
                i.setData(Uri.parse(ActivityBuy.this.getString(R.string.ruStore)));
                ActivityBuy.this.startActivity(i);
            }
        });
        String msg = getString(R.string.buyHint);
        // A Cyrillic letter in the hint marks the Russian localization
        if (getString(R.string.buyHint).contains("\u0435")) {
            msg = msg + "\n\n" + getString(R.string.buyProblem);
            findViewById(R.id.restore).setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no layout space.
            findViewById(R.id.restore).setVisibility(View.GONE);
        }

        ((MyTextView) findViewById(R.id.msg)).setText(msg);
    }
}
