/*
 * Shows the menu of six divination spheres and starts a divination for the one tapped. onResume
 * dims the tiles ll2, ll5 and ll6 to half alpha when the full version is not owned. onClick then
 * reads each tile's alpha to decide whether it is locked, so the alpha that onResume sets is the
 * only lock state the two methods share. A separate author link opens the URL of the second
 * contact entry.
 */
package com.evdavik.iching;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evdavik.iching.CustomViews.MyTextView;
import com.evdavik.iching.Localization.ActivityBase;
import com.evdavik.iching.Objects.Sphere;
import com.evdavik.iching.Support.StaticToaster;

import java.util.ArrayList;

public class ActivityChoose extends ActivityBase {
    ArrayList<Sphere> spheres;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);
        spheres = MyLab.get(this).getSpheres();

        // A tap on the image is forwarded to the text view, so both reach the else branch and open
        // the same contact URL.
        View.OnClickListener listener = v -> {
            if (v == findViewById(R.id.img)) {
                findViewById(R.id.txt).performClick();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(MyLab.get(this).getContacts().get(1).getUrl()));
                startActivity(intent);
            }
        };
        findViewById(R.id.txt).setOnClickListener(listener);
        findViewById(R.id.img).setOnClickListener(listener);
        ((ImageView) findViewById(R.id.img)).setImageResource(R.drawable.icon_author);
        ((MyTextView) findViewById(R.id.txt)).setText(getString(R.string.toAuthor));
    }

    /**
     * The clicked view's id gives a sphere index 0–4 for ll1–ll5; any other id, for example ll6,
     * falls through to 5.
     */
    public void onClick(View v) {
        int sphereId;
        if (v.getId() == R.id.ll1) {
            sphereId = 0;
        } else if (v.getId() == R.id.ll2) {
            sphereId = 1;
        } else if (v.getId() == R.id.ll3) {
            sphereId = 2;
        } else if (v.getId() == R.id.ll4) {
            sphereId = 3;
        } else if (v.getId() == R.id.ll5) {
            sphereId = 4;
        } else {
            sphereId = 5;
        }
        // Locking is judged from the view's alpha, not from the sphere data: without the full
        // version, ll2 at 0.5 shows the toast, while ll1 at full alpha starts the divination.
        if (!MyLab.get(this).isFull() && v.getAlpha() < 1f) {
            StaticToaster.makeToaster(this, getString(R.string.needFullToDo), true, false);
        } else {
            Intent intent = new Intent(this, ActivityDivination.class);
            // ActivityDivination reads this "sphere" extra and falls back to 0 when it is missing.
            intent.putExtra("sphere", sphereId);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs in onResume rather than onCreate, so after returning from a purchase the tiles
        // brighten without the activity being recreated.
        if (!MyLab.get(this).isFull()) {
            findViewById(R.id.ll2).setAlpha(0.5f);
            findViewById(R.id.ll5).setAlpha(0.5f);
            findViewById(R.id.ll6).setAlpha(0.5f);
        } else {
            findViewById(R.id.ll2).setAlpha(1f);
            findViewById(R.id.ll5).setAlpha(1f);
            findViewById(R.id.ll6).setAlpha(1f);
        }
    }
}
