/*
 * Tests the "more divinations" catalogue. With a catalogue server running as a separate process, a
 * newer catalogue replaces the bundled two entries, its icon is cached as a file, and the start
 * screen's badge stays until the list dialog has been open for a while. With no server, the
 * bundled list, its missing icons and the hidden badge all remain, and a tap on a row still opens
 * its store link.
 */
package com.evdavik.iching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdavik.iching.Objects.Divination;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetLab();
    }

    /**
     * Joins the names with single spaces, e.g. "Runes Tarot" for the bundled entries.
     */
    private static String names(List<Divination> divinations) {
        StringBuilder names = new StringBuilder();
        for (Divination divination : divinations) names.append(divination.getName()).append(' ');
        return names.toString().trim();
    }

    @Test
    public void newerCatalogueReplacesTheBundledOneUntilSeen() throws Exception {
        // The server is a separate process, so it is destroyed and awaited in finally even when an
        // assertion fails.
        Process server = TestSupport.startCatalogServer();
        try {
            ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
            View badge = start.findViewById(R.id.notification);
            // The list is fetched once before the update arrives, so reaching size 3 shows that
            // MyLab fills the same list object in place.
            List<Divination> divinations = MyLab.get(start).getDivinations();
            TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE
                    && divinations.size() == 3 && divinations.get(2).getIcon() != null);
            assertEquals("Runes Tarot Oracle", names(divinations));
            assertTrue(new File(start.getFilesDir(), "more_divinations/oracle.png").isFile());
            assertTrue(MyLab.get(start).getStoreUrl().endsWith("id=com.evdavik.iching"));

            start.findViewById(R.id.toMore).performClick();
            RecyclerView list = TestSupport.dialog(start).findViewById(R.id.recyclerView);
            View oracle = list.getChildAt(2);
            assertEquals("Oracle", ((TextView) oracle.findViewById(R.id.txt)).getText().toString());
            assertNotNull(((ImageView) oracle.findViewById(R.id.img)).getDrawable());
            // Advancing the main looper 1.1 s with the list open marks the update as seen, which
            // hides the badge.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            assertEquals(View.GONE, badge.getVisibility());

            oracle.findViewById(R.id.img).performClick();
            // The test runs in English, so getUrl returns the Google Play link.
            assertEquals("https://play.google.com/store/apps/details?id=com.example.oracle",
                    shadowOf(start).getNextStartedActivity().getDataString());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void serverDownKeepsTheBundledCatalogue() throws Exception {
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        // A one-element array lets the lambda set a flag that the test thread can poll.
        boolean[] checked = {false};
        // Runs on the catalogue's one worker thread, after its update check.
        MyLab.get(start).getMoreDivinations().loadMissingIcons(() -> checked[0] = true);
        TestSupport.waitFor(() -> checked[0]);

        assertEquals("Runes Tarot", names(MyLab.get(start).getDivinations()));
        assertNull(MyLab.get(start).getDivinations().get(0).getIcon());
        assertEquals(View.GONE, start.findViewById(R.id.notification).getVisibility());
        // With the server unreachable, no update is recorded as unseen.
        assertFalse(MoreDivinations.hasUnseenUpdate(MoreDivinations.getCatalogPrefs(start)));

        // A tap right after the icon load's refresh, before the list is laid out again.
        start.findViewById(R.id.toMore).performClick();
        RecyclerView list = TestSupport.dialog(start).findViewById(R.id.recyclerView);
        // Marks the adapter changed without a new layout, as an icon refresh would, and the rows
        // already laid out must still respond to taps.
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(1).findViewById(R.id.txt).performClick();
        // The expected link comes from getUrl itself, so it holds for whichever store the locale
        // picks.
        assertEquals(MyLab.get(start).getDivinations().get(1).getUrl(start),
                shadowOf(start).getNextStartedActivity().getDataString());
    }
}
