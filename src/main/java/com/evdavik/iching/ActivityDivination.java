package com.evdavik.iching;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.evdavik.iching.CustomViews.MyButton;
import com.evdavik.iching.CustomViews.MyTextView;
import com.evdavik.iching.Localization.ActivityBase;
import com.evdavik.iching.Objects.Hexagram;
import com.evdavik.iching.Objects.Trigram;
import com.evdavik.iching.Support.StaticToaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

public class ActivityDivination extends ActivityBase implements DialogCustom.DialogResult, FragmentStick.DrawResult {
    ArrayList<FragmentStick> sticks;
    /**
     * Six line values: indices 0–2 form the first trigram and 3–5 the second, matching the c
     * offsets used by setTrigram and checkTrigram.
     */
    boolean[] yaos;
    /**
     * Counts drawResult calls; the reading is finished once it reaches six.
     */
    int count;
    Trigram[] trigrams;
    Hexagram hexagram;
    MyButton leftButton, rightButton;
    MyTextView description;
    int currentSphere;
    boolean isSave;
    boolean clicked;
    boolean saved;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_divination);
        sticks = new ArrayList<>();
        yaos = new boolean[6];
        count = 0;
        trigrams = new Trigram[2];
        currentSphere = getIntent().getIntExtra("sphere", 0);
        ((MyTextView) findViewById(R.id.header)).setText(MyLab.get(this).getSpheres().get(currentSphere).getName());
        description = findViewById(R.id.description);
        leftButton = findViewById(R.id.leftButton);
        rightButton = findViewById(R.id.rightButton);
        // Fragments are found by resource name "stick1".."stick6", so list index i always holds
        // stick i+1, which drawResult relies on.
        for (int i = 0; i < 6; i++) {
            FragmentStick fragment = (FragmentStick) getSupportFragmentManager().findFragmentById(getResources().getIdentifier("stick" + (i + 1), "id", getPackageName()));
            sticks.add(fragment);
        }
        if (getIntent().getIntExtra("hexagram", -1) >= 0) {
            isSave = true;
            setTrigram(getIntent().getIntExtra("firstTri", 0), true);
            setTrigram(getIntent().getIntExtra("secondTri", 0), false);
            // The replay runs 100 ms after onCreate. If a stick's view is null, the
            // NullPointerException is ignored and that stick is skipped, so the other sticks still
            // get their results and the reading still ends.
            new Handler().postDelayed(() -> {
                for (int y = 0; y < sticks.size(); y++) {
                    try {
                        sticks.get(y).getView().clearAnimation();
                        sticks.get(y).setResult(yaos[y]);
                    } catch (NullPointerException ignored) {
                    }
                }
                endOfDivination();
                // This must come after endOfDivination, which makes the button visible; a replayed
                // reading therefore cannot be saved again.
                leftButton.setVisibility(View.INVISIBLE);
            }, 100);
        } else {
            rightButton.setOnClickListener(v -> {
                ArrayList<Integer> numbers = new ArrayList<>();
                long delay = 0;
                for (int i = 0; i < sticks.size(); i++) {
                    numbers.add(i);
                }
                Collections.shuffle(numbers);
                // Start the remaining sticks in random order with growing random delays
                for (int i = 0; i < sticks.size(); i++) {
                    if (!sticks.get(numbers.get(i)).isDrawn()) {
                        // Only sticks that are not yet drawn are started, in shuffled order, and
                        // each adds 50–199 ms to a running delay. For example, steps of 120, 80
                        // and 190 start the sticks at 120, 200 and 390 ms. Pressing again starts
                        // only the sticks that are left.
                        delay += 50 + new Random().nextInt(150);
                        final int finalI = i;
                        new Handler().postDelayed(() -> sticks.get(numbers.get(finalI)).startDraw(), delay);
                    }
                }
            });
        }
    }

    /**
     * Writes trigram id 0–7 into three lines as bits: bit 0 goes to yaos[c], bit 1 to c+1 and bit
     * 2 to c+2. For example, 6 (binary 110) gives false, true, true. Ids outside 0–7 leave the
     * lines unchanged.
     */
    private void setTrigram(int id, boolean up) {
        int c;
        if (up) {
            c = 0;
        } else {
            c = 3;
        }
        switch (id) {
            case 0:
                yaos[c] = false;
                yaos[c + 1] = false;
                yaos[c + 2] = false;
                break;
            case 1:
                yaos[c] = true;
                yaos[c + 1] = false;
                yaos[c + 2] = false;
                break;
            case 2:
                yaos[c] = false;
                yaos[c + 1] = true;
                yaos[c + 2] = false;
                break;
            case 3:
                yaos[c] = true;
                yaos[c + 1] = true;
                yaos[c + 2] = false;
                break;
            case 4:
                yaos[c] = false;
                yaos[c + 1] = false;
                yaos[c + 2] = true;
                break;
            case 5:
                yaos[c] = true;
                yaos[c + 1] = false;
                yaos[c + 2] = true;
                break;
            case 6:
                yaos[c] = false;
                yaos[c + 1] = true;
                yaos[c + 2] = true;
                break;
            case 7:
                yaos[c] = true;
                yaos[c + 1] = true;
                yaos[c + 2] = true;
                break;
        }
    }

    private void endOfDivination() {
        for (int i = 0; i < 2; i++) {
            trigrams[i] = checkTrigram(i == 0);
        }
        hexagram = MyLab.get(this).getHex(Psfs.HEXAGRAM[trigrams[0].getId()][trigrams[1].getId()]);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.share));
        String result = hexagram.getName() + ":\n" + hexagram.getLongDesc(currentSphere);
        description.setText(result);
        // Replacing the listener means later presses of the right button share the result instead
        // of starting draws.
        rightButton.setOnClickListener(v -> shareIt());
        checkFull();
        description.setOnClickListener(v -> DialogCustom.newInstance(DialogCustom.SHOW_RESULT, description.getText().toString(), currentSphere).show(getSupportFragmentManager(), "dialog"));
    }

    /**
     * The label reads "buy" only when clicked is set and the full version is not owned. Without
     * the full version, a tap shows a toast and opens ActivityBuy. With it, a tap opens dialog
     * SAVE_COMMENT, whose answer comes back through dialogResult.
     */
    public void checkFull() {
        if (!clicked || MyLab.get(this).isFull()) {
            leftButton.setText(getString(R.string.save));
        } else {
            leftButton.setText(getString(R.string.buy));
        }
        if (!MyLab.get(this).isFull()) {
            leftButton.setOnClickListener(v -> {
                StaticToaster.makeToaster(this, getString(R.string.needFullToSave), false, false);
                startActivity(new Intent(this, ActivityBuy.class));
            });
        } else {
            leftButton.setOnClickListener(v -> {
                DialogCustom.newInstance(DialogCustom.SAVE_COMMENT, "", 0).show(getSupportFragmentManager(), "dialog");
            });
        }
    }

    /**
     * Inverse of setTrigram, using the same bit order, so setTrigram(n) followed by checkTrigram
     * returns the trigram at list index n. All three lines false gives index 0.
     */
    private Trigram checkTrigram(boolean up) {
        int id = 0;
        int c;
        if (up) {
            c = 0;
        } else {
            c = 3;
        }
        if (yaos[c]) {
            if (yaos[c + 1]) {
                if (yaos[c + 2]) {
                    id = 7;
                } else {
                    id = 3;
                }
            } else if (yaos[c + 2]) {
                id = 5;
            } else {
                id = 1;
            }
        } else if (yaos[c + 1]) {
            if (yaos[c + 2]) {
                id = 6;
            } else {
                id = 2;
            }
        } else if (yaos[c + 2]) {
            id = 4;
        }
        return MyLab.get(this).getTrigrams().get(id);
    }

    /**
     * The dialog's text is stored as the comment, together with the time in epoch milliseconds,
     * the sphere, both trigram ids and the hexagram id. The row goes into savedQuestions, which a
     * replay later reads back through the matching intent extras. The button is hidden first so
     * the same reading cannot be inserted twice.
     */
    @Override
    public void dialogResult(String name) {
        StaticToaster.makeToaster(this, getString(R.string.saved), true, false);
        findViewById(R.id.leftButton).setVisibility(View.INVISIBLE);
        // A new helper and database handle are opened for this single insert and closed right
        // after it.
        SQLiteDatabase database = new SaveDataBase(this).getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("date", new Date().getTime());
        contentValues.put("sphere", currentSphere);
        contentValues.put("firstTri", trigrams[0].getId());
        contentValues.put("secondTri", trigrams[1].getId());
        contentValues.put("hexagram", hexagram.getId());
        contentValues.put("comment", name);
        database.insert("savedQuestions", null, contentValues);
        database.close();
        saved = true;
    }

    private void shareIt() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Only the part of each trigram name before the first "#" is shared.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharingQuestion) +
                MyLab.get(this).getSpheres().get(currentSphere).getName() + "):\n" + trigrams[0].getName().split("#")[0] + " + " +
                trigrams[1].getName().split("#")[0] + " = " +
                hexagram.getName() + ":\n" +
                hexagram.getLongDesc(currentSphere) +
                "\n" + getString(R.string.shareAd) + " " + getString(R.string.ratingURL) + ")");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
    }

    /**
     * Maps the reporting fragment's id to its line index; an id that matches none of stick1–stick5
     * lands on index 5. count grows on every call, so the sixth call ends the reading whichever
     * sticks reported.
     */
    @Override
    public void drawResult(int id, boolean result) {
        int i;
        if (id == R.id.stick1) {
            i = 0;
        } else if (id == R.id.stick2) {
            i = 1;
        } else if (id == R.id.stick3) {
            i = 2;
        } else if (id == R.id.stick4) {
            i = 3;
        } else if (id == R.id.stick5) {
            i = 4;
        } else {
            i = 5;
        }
        yaos[i] = result;
        count++;
        if (count >= 6) {
            endOfDivination();
        }
    }
}
