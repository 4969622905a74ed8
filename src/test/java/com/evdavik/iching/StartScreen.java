/*
 * Starts the catalogue server as a separate Python process on port 8765 and builds ActivityStart
 * under Robolectric with native graphics. It then lays the window out at a fixed 1080×1920 size,
 * prints every visible non-empty text and renders the view tree into a PNG. The finally block
 * destroys the server process, so it stops even when setup, layout or writing the file throws.
 */
package com.evdavik.iching;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/*
 * The README's start command: Robolectric hosts the app, with the catalogue stand-in running. It
 * launches ActivityStart, prints the texts the screen shows and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void show() throws Exception {
        Process server = TestSupport.startCatalogServer();
        try {
            ActivityStart activity = Robolectric.buildActivity(ActivityStart.class).setup().get();
            // Waits in real time before draining the main looper, so work the start screen posted
            // back to the main thread is handled before layout.
            Thread.sleep(2000);
            TestSupport.idle();
            View root = activity.getWindow().getDecorView();
            // Both specs are EXACTLY, which forces a 1080×1920 frame that matches the bitmap
            // below.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, and target/ must already
            // exist or FileOutputStream throws.
            File file = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            server.destroy();
        }
    }

    /**
     * Walks the tree depth first in child order, and any view that is not VISIBLE is skipped with
     * its whole subtree. Buttons are TextViews too, so their labels are printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
