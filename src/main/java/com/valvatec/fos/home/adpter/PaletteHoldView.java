/*
 * Holds the row's name TextView, looked up once per inflated row, and the palette name the adapter
 * stores in tag for the bound position.
 */
package com.valvatec.fos.home.adpter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvatec.fos.R;

public class PaletteHoldView extends RecyclerView.ViewHolder {
    public TextView paletteNameTextView;
    public String tag;

    public PaletteHoldView(View view) {
        super(view);
        paletteNameTextView = view.findViewById(R.id.pallete_textview);
    }
}
