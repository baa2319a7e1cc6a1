// Stand-in for MPAndroidChart's Description: the app only removes it (setDescription(null)), so
// the stand-in chart draws none.
package com.github.mikephil.charting.components;

public class Description {
}
