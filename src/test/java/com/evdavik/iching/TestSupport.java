package com.evdavik.iching;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/*
 * Test helpers: a fresh MyLab for each test, the full version set from the tests alone, waiting
 * on the app's background work, and the catalogue stand-in of stubs/ as a process.
 */
class TestSupport {

    static void resetLab() throws Exception {
        Field field = MyLab.class.getDeclaredField("myLab");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Sets the purchase state that BillingHelper caches, as a granted purchase would. */
    static void setPaid() {
        context().getSharedPreferences("billing", Context.MODE_PRIVATE).edit()
                .putBoolean("full_version_active", true).commit();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The DialogCustom that the activity shows under the tag "dialog". */
    static Dialog dialog(FragmentActivity activity) {
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    static Process startCatalogServer() throws Exception {
        Process server = new ProcessBuilder("python3", "stubs/catalog_server.py", "8765")
                .directory(new File(System.getProperty("user.dir"))).inheritIO().start();
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 8765)) {
                return server;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        server.destroy();
        throw new AssertionError("catalogue stand-in did not start");
    }
}
