/*
 * Robolectric tests of ActivityGallery, opened from the start screen with its picker dialog of 64
 * hexagrams showing. Picking a hexagram moves the pager there. The header and description follow
 * the page, and the spinner's sphere selects which results array is used. A locked sphere is
 * dimmed in the spinner and replaces the text with the lock message.
 */
package com.evdavik.iching;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private ActivityGallery gallery;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetLab();
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        start.findViewById(R.id.toGalley).performClick();
        gallery = Robolectric.buildActivity(ActivityGallery.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    private String text(int id) {
        return ((TextView) gallery.findViewById(id)).getText().toString();
    }

    /**
     * Finds the sphere's array by name, e.g. results2 for sphere 2, then takes the hexagram's
     * entry.
     */
    private String result(int sphere, int hexagram) {
        return gallery.getResources().getStringArray(gallery.getResources().getIdentifier(
                "results" + sphere, "array", gallery.getPackageName()))[hexagram];
    }

    @Test
    public void pickerPagingAndSphereChangeTheText() {
        // The gallery opens with the picker dialog already shown.
        RecyclerView grid = TestSupport.dialog(gallery).findViewById(R.id.recycler);
        assertEquals(64, grid.getAdapter().getItemCount());
        // Grid child 2 is hexagram index 2, so the pager moves to page 2.
        grid.getChildAt(2).findViewById(R.id.img).performClick();
        TestSupport.idle();
        ViewPager pager = gallery.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        String[] names = gallery.getResources().getStringArray(R.array.hexagramNames);
        // The header is the "hexagram" word, a space and the hexagram name.
        assertEquals(gallery.getString(R.string.hexagram) + " " + names[2], text(R.id.header));
        assertEquals(result(0, 2), text(R.id.description));

        pager.setCurrentItem(5);
        TestSupport.idle();
        assertEquals(result(0, 5), text(R.id.description));
        // Pages are 0-based but the drawables are 1-based, so page 5 shows hex6.
        assertEquals(R.drawable.hex6, shadowOf(gallery.fragmentPages.get(5).img.getDrawable()).getCreatedFromResId());
        ((Spinner) gallery.findViewById(R.id.spinner)).setSelection(2);
        TestSupport.idle();
        // A sphere change rewrites the text of the current page, here sphere 2 on page 5.
        assertEquals(result(2, 5), text(R.id.description));
    }

    @Test
    public void lockedSphereShowsTheLockMessage() {
        Spinner spinner = gallery.findViewById(R.id.spinner);
        // On an unpaid app the locked sphere's row is drawn at 0.4 alpha.
        assertEquals(0.4f, spinner.getAdapter().getView(4, null, spinner).findViewById(R.id.text).getAlpha(), 1e-4);
        spinner.setSelection(4);
        TestSupport.idle();
        // Selecting a locked sphere shows needFullToShow in place of the reading.
        assertEquals(gallery.getString(R.string.needFullToShow), text(R.id.description));
    }
}
