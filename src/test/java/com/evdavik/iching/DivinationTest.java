/*
 * Robolectric tests of ActivityDivination. A cast draws six sticks whose solid lines give two
 * trigram ids, and Psfs.HEXAGRAM maps these to the hexagram whose name and sphere text fill the
 * description. An unpaid save only toasts and opens the buy screen, a locked sphere only toasts,
 * leaving mid-cast must not crash, and sharing sends the trigram names, the hexagram and the text.
 */
package com.evdavik.iching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DivinationTest {

    private ActivityChoose choose;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetLab();
        choose = Robolectric.buildActivity(ActivityChoose.class).setup().get();
    }

    private static String text(ActivityDivination activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void castShowsTheHexagramOfTheDrawnLines() {
        // This row starts a reading for sphere 3, as the header check below shows.
        choose.findViewById(R.id.ll4).performClick();
        Intent intent = shadowOf(choose).getNextStartedActivity();
        ActivityDivination activity = Robolectric.buildActivity(ActivityDivination.class, intent).setup().get();
        assertEquals(MyLab.get(activity).getSpheres().get(3).getName(), text(activity, R.id.header));
        activity.findViewById(R.id.rightButton).performClick();
        // Five seconds of main-looper time let the cast's timed steps finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        int[] trigram = new int[2];
        for (int i = 0; i < 6; i++) {
            FragmentStick stick = activity.sticks.get(i);
            // A broken stick hides its middle part, so parts[1] is visible only on solid sticks.
            assertEquals(stick.isSolid ? View.VISIBLE : View.INVISIBLE, stick.parts[1].getVisibility());
            // Sticks 0 to 2 build trigram 0 and sticks 3 to 5 build trigram 1, stick i%3 setting
            // bit i%3. For example, solid sticks 0 and 2 give 1|4 = 5, fire.
            if (stick.isSolid) trigram[i / 3] |= 1 << (i % 3);
        }
        View first = activity.sticks.get(0).getView(), second = activity.sticks.get(1).getView();
        float dp = activity.getResources().getDisplayMetrics().density;
        // Each stick is 36 dp tall and the sticks are 44 dp apart, leaving an 8 dp gap.
        assertEquals(Math.round(36 * dp), first.getHeight());
        assertEquals(Math.round(44 * dp), second.getTop() - first.getTop());
        int number = Psfs.HEXAGRAM[trigram[0]][trigram[1]];
        String[] names = activity.getResources().getStringArray(R.array.hexagramNames);
        String[] texts = activity.getResources().getStringArray(R.array.results3);
        // Sphere 3 reads results3, and the description is the name, a colon, a line break and the
        // text.
        assertEquals(names[number] + ":\n" + texts[number], text(activity, R.id.description));
        assertEquals(activity.getString(R.string.share), text(activity, R.id.rightButton));

        activity.findViewById(R.id.leftButton).performClick();
        // Saving on an unpaid app shows a toast and starts ActivityBuy instead of opening the save
        // dialog.
        assertEquals(activity.getString(R.string.needFullToSave), ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityBuy.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingDuringTheCastDoesNotCrash() {
        Intent intent = new Intent(choose, ActivityDivination.class).putExtra("sphere", 0);
        ActivityController<ActivityDivination> controller = Robolectric.buildActivity(ActivityDivination.class, intent).setup();
        controller.get().findViewById(R.id.rightButton).performClick();
        // The activity is torn down while the cast still has pending steps; the idle that follows
        // must run them without crashing.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void lockedSphereOnlyShowsAToast() {
        // On an unpaid app this sphere is locked, so the tap starts nothing.
        choose.findViewById(R.id.ll2).performClick();
        assertEquals(choose.getString(R.string.needFullToDo), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(choose).getNextStartedActivity());
    }

    @Test
    public void sharingSendsTrigramsHexagramAndText() {
        // These extras show a finished reading with no cast: water (2) over thunder (4) is
        // Psfs.HEXAGRAM[2][4] = 2.
        Intent intent = new Intent(choose, ActivityDivination.class)
                .putExtra("hexagram", 2).putExtra("firstTri", 2).putExtra("secondTri", 4).putExtra("sphere", 0);
        ActivityDivination activity = Robolectric.buildActivity(ActivityDivination.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        activity.findViewById(R.id.rightButton).performClick();

        // Sharing goes through a chooser, so the actual ACTION_SEND intent is the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("Water + Thunder = Difficulty at the Beginning:\n"
                + activity.getResources().getStringArray(R.array.results0)[2]));
    }

    @Test
    public void kingWenTableHoldsEachHexagramOnce() {
        Set<Integer> seen = new HashSet<>();
        for (int[] row : Psfs.HEXAGRAM) for (int number : row) seen.add(number);
        // 64 distinct values in 64 cells means no hexagram repeats.
        assertEquals(64, seen.size());
        // heaven 7, earth 0, water 2, thunder 4, fire 5: numbers 1, 2, 3, 11, 12, 63, 64 less one
        assertEquals(0, Psfs.HEXAGRAM[7][7]);
        assertEquals(1, Psfs.HEXAGRAM[0][0]);
        assertEquals(2, Psfs.HEXAGRAM[2][4]);
        assertEquals(10, Psfs.HEXAGRAM[0][7]);
        assertEquals(11, Psfs.HEXAGRAM[7][0]);
        assertEquals(62, Psfs.HEXAGRAM[2][5]);
        assertEquals(63, Psfs.HEXAGRAM[5][2]);
    }
}
