/*
 * Spaces a RecyclerView laid out five items per row: every item gets space pixels on its left and
 * bottom, and each row's last item also on its right, starting with position 4.
 */
package com.valvatec.fos.album.adpter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RemoteSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public RemoteSpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.bottom = space;

        int position = parent.getChildPosition(view);
        //每行显示 5 个,行末一项补上右边距
        if ((position + 1) % 5 == 0) {
            outRect.right = space;
        }
    }
}
