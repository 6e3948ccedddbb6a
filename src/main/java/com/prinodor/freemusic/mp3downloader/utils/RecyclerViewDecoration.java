/*
 * Sets each grid cell's margins from its span index, so the gaps stay even whichever column a cell
 * falls in.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps for a grid (the singer grids have three columns): 10 dp between columns and at both
 * outer edges, and 10 dp below each row. Any other layout manager counts as one column.
 */
public class RecyclerViewDecoration extends RecyclerView.ItemDecoration {
    private static final int SPACE_DP = 10;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed or not yet bound has no adapter position, so it gets no offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        int column = 0;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            spanCount = gridLayoutManager.getSpanCount();
            column = gridLayoutManager.getSpanSizeLookup().getSpanIndex(position, spanCount);
        }
        int space = DensityUtils.dp2px(parent.getContext(), SPACE_DP);
        // Each column gives up the same total width, so all cells stay equally wide.
        outRect.left = space - column * space / spanCount;
        // Example with three columns and a 30 px space: column 0 gets 30 left and 10 right, column
        // 1 gets 20 and 20, and column 2 gets 10 and 30, so each sums to 40. Multiplying before
        // dividing keeps the fractions from truncating to zero.
        outRect.right = (column + 1) * space / spanCount;
        outRect.bottom = space;
    }
}
