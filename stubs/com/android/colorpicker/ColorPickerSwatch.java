// Stand-in for the AOSP colour picker library (not served here), written from the app's calls:
// the listener a picked swatch reports to.
package com.android.colorpicker;

public class ColorPickerSwatch {
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
