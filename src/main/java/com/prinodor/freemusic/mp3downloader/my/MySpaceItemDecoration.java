/*
 * Gives each child of a RecyclerView an offset on its trailing edge. The offset is computed once,
 * in pixels, at construction, and the orientation passed in picks the side.
 */
package com.prinodor.freemusic.mp3downloader.my;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.utils.DensityUtils;

/**
 * Puts a fixed gap between the rows (or, horizontally, the columns) of a list. The gap goes after
 * every item but the last, so the list's own padding decides the space at its ends.
 */
public class MySpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The gap in dp used by the one-argument constructor.
     */
    private static final int DEFAULT_SPACE_DP = 10;

    /**
     * The gap in pixels, converted from dp with the density of the given context.
     */
    private final int mSpace;
    /**
     * Any value other than RecyclerView.HORIZONTAL is treated as vertical.
     */
    private final int mOrientation;

    /**
     * A vertical list with the default gap of 10 dp.
     */
    public MySpaceItemDecoration(Context context) {
        this(context, DEFAULT_SPACE_DP, RecyclerView.VERTICAL);
    }

    /**
     * @param spaceDp     the gap in dp
     * @param orientation RecyclerView.VERTICAL or RecyclerView.HORIZONTAL
     */
    public MySpaceItemDecoration(Context context, int spaceDp, int orientation) {
        mSpace = DensityUtils.dp2px(context, spaceDp);
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Example with 5 items: positions 0 to 3 get the gap and position 4 gets none.
        // state.getItemCount counts the items of the current layout pass.
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION (a row being removed) gets no gap, like the last row.
        if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (mOrientation == RecyclerView.HORIZONTAL) {
            // Horizontal lists put the gap on the right side and vertical ones at the bottom.
            outRect.set(0, 0, mSpace, 0);
        } else {
            outRect.set(0, 0, 0, mSpace);
        }
    }
}
