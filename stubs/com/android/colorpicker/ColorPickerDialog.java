// Stand-in for the AOSP colour picker library (not served here), written from the app's calls:
// a dialog of colour swatches in the given number of columns that marks the selected colour and
// hands the picked one to the listener.
package com.android.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

public class ColorPickerDialog extends DialogFragment {
    public static final int SIZE_LARGE = 1;
    public static final int SIZE_SMALL = 2;

    private int titleResId;
    private int[] colors;
    private int selectedColor;
    private int columns;
    private int size;
    private ColorPickerSwatch.OnColorSelectedListener listener;

    /**
     * Keeps the settings in plain fields, unlike the library's newInstance, which puts them in the
     * fragment's arguments; here they are lost if the fragment is recreated.
     */
    public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor, int columns, int size) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.titleResId = titleResId;
        dialog.colors = colors;
        dialog.selectedColor = selectedColor;
        dialog.columns = columns;
        dialog.size = size;
        return dialog;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int side = (int) ((size == SIZE_LARGE ? 64 : 48) * getResources().getDisplayMetrics().density);
        GridView grid = new GridView(getActivity());
        grid.setId(android.R.id.list);
        grid.setNumColumns(columns);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return colors.length;
            }

            @Override
            public Object getItem(int position) {
                return colors[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView swatch = new TextView(parent.getContext());
                swatch.setLayoutParams(new AbsListView.LayoutParams(side, side));
                swatch.setGravity(Gravity.CENTER);
                swatch.setBackgroundColor(colors[position]);
                swatch.setTextColor(Color.WHITE);
                swatch.setText(colors[position] == selectedColor ? "✓" : "");
                return swatch;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a colour other than the selected one reaches the listener here, while the
                // library reports every pick, including the already selected colour.
                if (listener != null && colors[position] != selectedColor)
                    listener.onColorSelected(colors[position]);
                dismiss();
            }
        });
        return new AlertDialog.Builder(getActivity()).setTitle(titleResId).setView(grid).create();
    }
}
