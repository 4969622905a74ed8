/*
 * The button of every layout: the app's typeface, with the text scaled by MyLab's text size
 * coefficient.
 */
package com.evdavik.iching.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import com.evdavik.iching.MyLab;
import com.evdavik.iching.Support.TypeFaces;

public class MyButton extends AppCompatButton {

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypeFaces.get(context, 0));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * MyLab.get(context).getTextSizeCoef());
    }
}
