/*
 * Shows a message as a toast: short or long, at the bottom or in the middle of the screen.
 */
package com.evdavik.iching.Support;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class StaticToaster {

    public static void makeToaster(Context context, String text, boolean isShort, boolean inCenter) {
        Toast toast = Toast.makeText(context, text, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        if (inCenter) toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
