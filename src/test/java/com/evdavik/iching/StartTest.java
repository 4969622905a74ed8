package com.evdavik.iching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetLab();
    }

    @Test
    public void startScreenShowsAdviceAndUnpaidLabel() {
        ActivityStart activity = Robolectric.buildActivity(ActivityStart.class).setup().get();
        TestSupport.idle();
        String advice = ((TextView) activity.findViewById(R.id.advice)).getText().toString();
        assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.advices)).contains(advice));
        assertEquals(activity.getString(R.string.toFull),
                ((TextView) activity.findViewById(R.id.toSaveFull)).getText().toString());
    }
}
