/*
 * Robolectric tests of the start screen that drive clicks and then check views, the saved
 * preferences, MyLab state and the intents the activity fires, read through
 * shadowOf(activity).getNextStartedActivity(). Before each test the MyLab singleton is dropped and
 * a fresh ActivityStart is set up. Dialogs are reached through TestSupport.dialog, which finds the
 * fragment tagged "dialog".
 */
package com.evdavik.iching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private ActivityStart activity;

    @Before
    public void setUp() throws Exception {
        // Must run before the activity is built, so MyLab.get creates a new lab for this test's
        // application instead of reusing one from an earlier test.
        TestSupport.resetLab();
        activity = Robolectric.buildActivity(ActivityStart.class).setup().get();
        // Drains main-thread tasks posted during setup, so views filled after setup are in place
        // before the assertions.
        TestSupport.idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startScreenShowsAdviceAndUnpaidLabel() {
        // The advice can be any entry of the array, so only membership is checked and not a fixed
        // string.
        assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.advices)).contains(text(R.id.advice)));
        // No test calls setPaid here, so the unpaid label is expected.
        assertEquals(activity.getString(R.string.toFull), text(R.id.toSaveFull));
    }

    @Test
    public void choosingRussianRelaunchesTheStartScreenInRussian() {
        activity.findViewById(R.id.langIcon).performClick();
        View languages = activity.findViewById(R.id.fragmentLanguage);
        assertEquals(View.VISIBLE, languages.getVisibility());
        ((ViewGroup) languages).getChildAt(1).performClick();
        assertEquals(View.GONE, languages.getVisibility());
        assertEquals(R.drawable.flag_ru, shadowOf(((ImageView) activity.findViewById(R.id.langIcon)).getDrawable()).getCreatedFromResId());

        // Robolectric only records the relaunch intent, so a new activity is built from it by hand
        // to see the switched language.
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityStart.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        activity = Robolectric.buildActivity(ActivityStart.class, relaunch).setup().get();
        assertEquals("Начать", text(R.id.toStart));
        assertEquals("Полная версия", text(R.id.toSaveFull));
        // After the relaunch, sphere names are loaded in the chosen language and must contain no
        // lowercase Latin letters.
        assertFalse(MyLab.get(activity).getSpheres().get(0).getName().matches(".*[a-z].*"));
    }

    @Test
    public void textSizeDialogCancelRestoresAndApplyKeeps() throws Exception {
        activity.findViewById(R.id.iconPref).performClick();
        Dialog dialog = TestSupport.dialog(activity);
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(7);
        assertEquals("140%", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        assertEquals(1.4f, MyLab.get(activity).getTextSizeCoef(), 1e-4);
        // The left button cancels, so the stored progress stays at 3 and the coefficient goes back
        // to 1.
        dialog.findViewById(R.id.leftButton).performClick();
        assertEquals(3, prefs().getInt(DialogCustom.SEEKBAR, -1));
        assertEquals(1f, MyLab.get(activity).getTextSizeCoef(), 1e-4);

        // Base text size at coefficient 1, used to check the applied 70% below.
        float before = ((TextView) activity.findViewById(R.id.toStart)).getTextSize();
        activity.findViewById(R.id.iconPref).performClick();
        dialog = TestSupport.dialog(activity);
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(0);
        dialog.findViewById(R.id.rightButton).performClick();
        TestSupport.idle();
        assertEquals(0, prefs().getInt(DialogCustom.SEEKBAR, -1));
        // This drops the lab that holds the coefficient, so the new activity must rebuild it from
        // the saved progress 0. That gives 0.7 of the base size, within one pixel.
        TestSupport.resetLab();
        ActivityStart restarted = Robolectric.buildActivity(ActivityStart.class).setup().get();
        assertEquals(before * 0.7f, ((TextView) restarted.findViewById(R.id.toStart)).getTextSize(), 1f);
    }

    @Test
    public void authorDialogListsContactsThatOpen() {
        activity.findViewById(R.id.iconAuthor).performClick();
        RecyclerView contacts = TestSupport.dialog(activity).findViewById(R.id.contacts);
        assertEquals(MyLab.get(activity).getContacts().size(), contacts.getAdapter().getItemCount());
        TextView first = contacts.getChildAt(0).findViewById(R.id.txt);
        assertEquals("VK", first.getText().toString());
        // The link opens from the contact's icon, not its label.
        contacts.getChildAt(0).findViewById(R.id.img).performClick();
        assertEquals("https://vk.com/", shadowOf(activity).getNextStartedActivity().getDataString());

        // Row 5 is the email contact. Its label sends an ACTION_SENDTO intent wrapped in a
        // chooser, so the mail intent is read from EXTRA_INTENT and the address is the mailto part
        // of its data.
        TextView email = contacts.getChildAt(5).findViewById(R.id.txt);
        email.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("author.example@gmail.com", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void exitReklamaAndNoveltyDialogsOpen() {
        // Each kind is shown under the tag "dialog" that TestSupport.dialog looks up. The earlier
        // dialog is dismissed before the next one is shown under the same tag.
        DialogCustom.newInstance(DialogCustom.EXIT).show(activity.getSupportFragmentManager(), "dialog");
        assertTrue(TestSupport.dialog(activity).isShowing());
        TestSupport.dialog(activity).dismiss();
        DialogCustom.newInstance(DialogCustom.REKLAMA).show(activity.getSupportFragmentManager(), "dialog");
        TestSupport.dialog(activity).findViewById(R.id.infoButton).performClick();
        assertEquals(activity.getString(R.string.tokurs), shadowOf(activity).getNextStartedActivity().getDataString());
        TestSupport.dialog(activity).dismiss();
        DialogCustom.newInstance(DialogCustom.NOVELTY).show(activity.getSupportFragmentManager(), "dialog");
        TestSupport.dialog(activity).findViewById(R.id.toGooglePlay).performClick();
        // The novelty dialog links to the URL of the second divination in the lab's list.
        assertEquals(MyLab.get(activity).getDivinations().get(1).getUrl(activity),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * This is the preferences file where DialogCustom stores the seek bar position under SEEKBAR.
     */
    private android.content.SharedPreferences prefs() {
        return activity.getSharedPreferences(DialogCustom.PREFERENCES, Context.MODE_PRIVATE);
    }
}
