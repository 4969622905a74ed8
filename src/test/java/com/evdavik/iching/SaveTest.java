/*
 * Robolectric tests of the saved readings with the full version paid. Each reading is cast in
 * sphere 2 and saved from ActivityDivination's dialog, then ActivitySave lists the rows oldest
 * first. The tests tap rows to replay a reading, edit its comment or delete it. Reopening the list
 * reads the database again, which checks that every change was stored.
 */
package com.evdavik.iching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    /**
     * Month names as the list shows them, index 0 being January; the date reads two digits, the
     * numeral and two digits.
     */
    private static final String[] MONTHS = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XI", "XII"};
    private ActivityStart start;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetLab();
        // Marks the app paid so the save button opens the dialog rather than the buy screen.
        TestSupport.setPaid();
        start = Robolectric.buildActivity(ActivityStart.class).setup().get();
    }

    /** Casts a reading in sphere 2 and saves it with the comment typed into the save dialog. */
    private ActivityDivination castAndSave(String comment) {
        Intent intent = new Intent(start, ActivityDivination.class).putExtra("sphere", 2);
        ActivityDivination activity = Robolectric.buildActivity(ActivityDivination.class, intent).setup().get();
        activity.findViewById(R.id.rightButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.findViewById(R.id.leftButton).performClick();
        Dialog dialog = TestSupport.dialog(activity);
        ((EditText) dialog.findViewById(R.id.comment)).setText(comment);
        dialog.findViewById(R.id.rightButton).performClick();
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        // Once stored, the reading's save button is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.leftButton).getVisibility());
        return activity;
    }

    /** Opens the saved list as the start screen's save button does. */
    private ActivityController<ActivitySave> openSavedController() {
        start.findViewById(R.id.toSaveFull).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        ActivityController<ActivitySave> controller = Robolectric.buildActivity(ActivitySave.class, intent).setup();
        // Idles so the list's rows are loaded and laid out before the tests read them.
        TestSupport.idle();
        return controller;
    }

    private ActivitySave openSaved() {
        return openSavedController().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ActivitySave activity, int position) {
        // getChildAt counts laid-out rows, which match adapter positions only while every row fits
        // on screen, as with these short lists.
        return ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(position);
    }

    @Test
    public void twoSavedReadingsAreListed() {
        ActivityDivination first = castAndSave("first");
        castAndSave("");
        ActivitySave saved = openSaved();

        assertEquals(2, ((RecyclerView) saved.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals("first", text(row(saved, 0), R.id.comment));
        // An empty comment is listed as the noname string.
        assertEquals(saved.getString(R.string.noname), text(row(saved, 1), R.id.comment));
        // The sphere line is the sphere name, a colon and a space, then the hexagram name.
        assertEquals(MyLab.get(saved).getSpheres().get(2).getName() + ": " + first.hexagram.getName(),
                text(row(saved, 0), R.id.sphere));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(saved.savedResults.get(0).getDate());
        // The month is read from the stored epoch milliseconds in the default time zone.
        assertTrue(text(row(saved, 0), R.id.date).matches("\\d\\d-" + MONTHS[calendar.get(Calendar.MONTH)] + "-\\d\\d"));
    }

    @Test
    public void savedReadingReplays() {
        ActivityDivination cast = castAndSave("again");
        ActivitySave saved = openSaved();
        // A tap on the sphere line starts ActivityDivination with the stored reading.
        row(saved, 0).findViewById(R.id.sphere).performClick();

        Intent intent = shadowOf(saved).getNextStartedActivity();
        ActivityDivination replay = Robolectric.buildActivity(ActivityDivination.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(((TextView) cast.findViewById(R.id.description)).getText().toString(),
                ((TextView) replay.findViewById(R.id.description)).getText().toString());
        // The replay rebuilds the same solid and broken sticks from the saved trigrams.
        for (int i = 0; i < 6; i++) assertEquals(cast.sticks.get(i).isSolid, replay.sticks.get(i).isSolid);
        // A replayed reading cannot be saved again.
        assertEquals(View.INVISIBLE, replay.findViewById(R.id.leftButton).getVisibility());
    }

    @Test
    public void commentIsEdited() {
        castAndSave("old");
        ActivitySave saved = openSaved();
        row(saved, 0).findViewById(R.id.writeComment).performClick();
        Dialog dialog = TestSupport.dialog(saved);
        EditText comment = dialog.findViewById(R.id.comment);
        assertEquals("old", comment.getText().toString());
        comment.setText("new");
        dialog.findViewById(R.id.rightButton).performClick();
        TestSupport.idle();

        assertEquals("new", text(row(saved, 0), R.id.comment));
        // A fresh list reads the database, so the edit was written, not only shown.
        assertEquals("new", text(row(openSaved(), 0), R.id.comment));
    }

    @Test
    public void deletingLeavesTheOthersThenTheEmptyMessage() {
        castAndSave("a");
        castAndSave("b");
        ActivitySave saved = openSaved();
        row(saved, 0).findViewById(R.id.delete).performClick();
        // The delete asks for confirmation, and its right button confirms.
        TestSupport.dialog(saved).findViewById(R.id.rightButton).performClick();
        TestSupport.idle();
        // Deleting the first row leaves the later one, "b", at the top.
        assertEquals("b", text(row(saved, 0), R.id.comment));

        saved = openSaved();
        assertEquals(1, ((RecyclerView) saved.findViewById(R.id.recycler)).getAdapter().getItemCount());
        row(saved, 0).findViewById(R.id.delete).performClick();
        TestSupport.dialog(saved).findViewById(R.id.rightButton).performClick();

        // With no rows left, the empty message replaces the list and a tap on it closes the
        // screen.
        Activity empty = openSaved();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noSave).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.recycler).getVisibility());
        empty.findViewById(R.id.noSave).performClick();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void deleteConfirmedAfterRotationRemovesTheTappedRow() {
        castAndSave("a");
        castAndSave("b");
        ActivityController<ActivitySave> controller = openSavedController();
        // Row 1 ("b") is tapped, then the screen is recreated while its confirmation dialog is
        // open.
        row(controller.get(), 1).findViewById(R.id.delete).performClick();
        TestSupport.idle();
        ActivitySave rotated = controller.recreate().get();
        TestSupport.dialog(rotated).findViewById(R.id.rightButton).performClick();
        TestSupport.idle();

        assertEquals(1, ((RecyclerView) rotated.findViewById(R.id.recycler)).getAdapter().getItemCount());
        // The confirmation in the recreated screen still deletes the tapped row, so only "a"
        // remains.
        assertEquals("a", text(row(openSaved(), 0), R.id.comment));
    }
}
