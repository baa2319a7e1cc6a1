// Stand-in for MPAndroidChart's Description: a text drawn at the lower right of the stand-in
// LineChart (empty by default; the app passes null to remove it).
package com.github.mikephil.charting.components;

public class Description {

    private String mText = "";

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
