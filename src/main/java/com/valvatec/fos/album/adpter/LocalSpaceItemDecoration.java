/*
 * Puts a gap of space pixels below every RecyclerView item; only outRect.bottom is set, so the
 * other sides keep the zero offsets RecyclerView starts from.
 */
package com.valvatec.fos.album.adpter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LocalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int spanCount;

    public LocalSpaceItemDecoration(int space, int spanCount) {
        this.space = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        parent.getChildAdapterPosition(view);
        outRect.bottom = space;
    }
}
