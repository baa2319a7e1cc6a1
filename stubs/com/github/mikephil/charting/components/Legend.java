// Stand-in for MPAndroidChart's Legend: the colour and label row drawn under the stand-in
// LineChart; only its text colour is settable.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    private int mTextColor = Color.BLACK;

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }
}
