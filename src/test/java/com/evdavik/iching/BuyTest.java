/*
 * Robolectric tests of ActivityBuy, opened through the start screen's full-version save button
 * while the app is unpaid. Without Play Store billing, a purchase attempt only closes the screen
 * and leaves every paid flag false. In Russian, the message gains the problem note and the restore
 * button opens the RuStore link instead.
 */
package com.evdavik.iching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdavik.iching.Localization.LocaleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetLab();
    }

    private ActivityBuy openBuy() {
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        TestSupport.idle();
        // On an unpaid app this button starts the buy screen, and its started intent is replayed
        // to build ActivityBuy.
        start.findViewById(R.id.toSaveFull).performClick();
        return Robolectric.buildActivity(ActivityBuy.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    @Test
    public void buyWithoutPlayStoreLeavesTheAppUnpaid() {
        ActivityBuy buy = openBuy();
        assertEquals(buy.getString(R.string.buyHint), ((TextView) buy.findViewById(R.id.msg)).getText().toString());
        assertEquals(View.GONE, buy.findViewById(R.id.restore).getVisibility());
        // Billing cannot run under Robolectric, so the screen finishes and neither MyLab nor the
        // "billing" preferences record a purchase.
        buy.findViewById(R.id.rightButton).performClick();
        TestSupport.idle();
        assertTrue(buy.isFinishing());
        assertFalse(MyLab.get(buy).isFull());
        assertFalse(buy.getSharedPreferences("billing", Context.MODE_PRIVATE).getBoolean("full_version_active", false));
    }

    @Test
    public void russianScreenShowsTheProblemAndTheOtherStore() {
        // Index 1 is "ru" in LocaleManager's list; it is saved before the screen is built so
        // attachBaseContext gives it a Russian context.
        LocaleManager.setNewLocale(TestSupport.context(), 1);
        ActivityBuy buy = openBuy();
        String msg = ((TextView) buy.findViewById(R.id.msg)).getText().toString();
        // The message is passed as the assertion text so a failure prints what the screen showed.
        assertTrue(msg, msg.endsWith("\n\n" + buy.getString(R.string.buyProblem)) && msg.contains("RuStore"));
        buy.findViewById(R.id.restore).performClick();
        // In Russian the restore button is visible and opens the ruStore string as the intent's
        // data.
        assertEquals(buy.getString(R.string.ruStore), shadowOf(buy).getNextStartedActivity().getDataString());
    }
}
