package com.evdavik.iching;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/*
 * Test helpers: a fresh MyLab for each test, the full version set from the tests alone, waiting
 * on the app's background work, and the catalogue stand-in of stubs/ as a process.
 */
class TestSupport {

    /** Billing helpers of earlier tests; their late answers call MyLab.get with the context they hold. */
    private static final List<BillingHelper> OLD_HELPERS = new ArrayList<>();

    /**
     * Drops MyLab and ends its billing connection. Earlier helpers are pointed at this test's
     * application, so a late answer neither builds MyLab on an old application nor brings in its
     * purchase state.
     */
    static void resetLab() throws Exception {
        Field field = MyLab.class.getDeclaredField("myLab");
        field.setAccessible(true);
        MyLab lab = (MyLab) field.get(null);
        Field client = BillingHelper.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        Field helperContext = BillingHelper.class.getDeclaredField("context");
        helperContext.setAccessible(true);
        if (lab != null) {
            ((BillingClient) client.get(lab.getBillingHelper())).endConnection();
            OLD_HELPERS.add(lab.getBillingHelper());
        }
        for (BillingHelper helper : OLD_HELPERS) helperContext.set(helper, context());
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
