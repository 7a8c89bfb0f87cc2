/*
 * Item decoration that splits a horizontal gap among the columns of a grid and adds a top gap to
 * every row after the first.
 */
package com.netease.mpay.oversea;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Even gaps between the cells of a grid of {@code spanCount} columns. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spaceH;
    private final int spaceV;

    public GridSpacingDecoration(int spanCount, int spaceH, int spaceV) {
        this.spanCount = spanCount;
        this.spaceH = spaceH;
        this.spaceV = spaceV;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // With spanCount 3 and spaceH 30, the columns get left/right 0/20, 10/10 and 20/0, so each
        // gap between neighbours sums to 30.
        outRect.left = column * spaceH / spanCount;
        outRect.right = spaceH - (column + 1) * spaceH / spanCount;
        if (position >= spanCount) {
            outRect.top = spaceV;
        }
    }
}
