/*
 * A single divination stick drawn as three text parts: on creation it plays an entry animation and
 * waits for a tap. A tap runs startDraw, which picks solid or broken at random, shows the outer
 * parts and shows the middle part only when solid, animates the visible parts and, when the appear
 * animation ends, reports the result to the host through DrawResult. setResult applies a known
 * result without animation or callback. Both paths clear the click listener and set drawn, which
 * isDrawn reports.
 */
package com.evdavik.iching;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Random;

public class FragmentStick extends Fragment {
    /**
     * isSolid holds the current result; drawn becomes true after startDraw or setResult and
     * nothing here resets it.
     */
    boolean isSolid, drawn;
    /**
     * Host callback, set in onAttach only when the context implements DrawResult and cleared in
     * onDetach; a draw that ends after that reports nothing.
     */
    DrawResult result;
    TextView[] parts;
    LinearLayout stick;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = getLayoutInflater().inflate(R.layout.fragment_stick, container, false);

        parts = new TextView[3];
        parts[0] = rootView.findViewById(R.id.stickPart1);
        parts[1] = rootView.findViewById(R.id.stickPart2);
        parts[2] = rootView.findViewById(R.id.stickPart3);

        stick = rootView.findViewById(R.id.stickLl);
        Animation putAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.put_anim);
        stick.startAnimation(putAnim);
        // Same view as stick; startDraw removes this listener, so taps can start only one draw.
        rootView.findViewById(R.id.stickLl).setOnClickListener(view -> {
            startDraw();
        });


        return rootView;
    }

    public void startDraw () {

        // Cleared first so another tap during the animation cannot start a second draw.
        stick.setOnClickListener(null);
        drawn = true;

        // The view's context stays set when a draw posted by the host runs after the fragment has
        // been detached, where getActivity() would be null.
        Animation drawAnim = AnimationUtils.loadAnimation(stick.getContext(), R.anim.draw_anim);
        Animation appearAnim = AnimationUtils.loadAnimation(stick.getContext(), R.anim.appear_anim);
        stick.clearAnimation();
        stick.startAnimation(drawAnim);

        // nextInt(2) returns 0 or 1, so solid and broken are equally likely.
        isSolid = new Random().nextInt(2) == 0;

        parts[0].setVisibility(View.VISIBLE);
        if (isSolid) {
            parts[1].setVisibility(View.VISIBLE);
        } else {
            parts[1].setVisibility(View.INVISIBLE);
        }
        parts[2].setVisibility(View.VISIBLE);

        for (int i = 0; i < parts.length; i++) {
            // The middle part (i == 1) is skipped when broken because it stays invisible.
            if (i != 1 || isSolid) {
                parts[i].clearAnimation();
                parts[i].startAnimation(appearAnim);
            }
        }

        appearAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // getId() is passed as the stick number, so the host tells sticks apart by the
                // fragment's id. A detached fragment has no host left to tell.
                if (result != null) result.drawResult(getId(), isSolid);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Same visibility rule as startDraw, but with no animation and no callback to the host.
     */
    public void setResult(boolean isSolid) {
        stick.setOnClickListener(null);
        drawn = true;
        this.isSolid = isSolid;

        parts[0].setVisibility(View.VISIBLE);
        if (isSolid) {
            parts[1].setVisibility(View.VISIBLE);
        } else {
            parts[1].setVisibility(View.INVISIBLE);
        }
        parts[2].setVisibility(View.VISIBLE);


    }

    public boolean isDrawn(){
        return drawn;
    }

    interface DrawResult {
        void drawResult(int stickNum, boolean isSolid);
    }

    /**
     * When the cast fails the exception is swallowed and result keeps its previous value.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            result = (DrawResult) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            result = (DrawResult) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        result = null;
    }
}
