/*
 * Spaces items evenly in a grid of mSpanCount columns. getItemOffsets splits mSpacing between
 * neighbouring columns so each inner gap totals mSpacing, and it adds top space to the first row.
 * With mIncludeEdge it also pads the outer edges and the bottom of every item.
 */
package com.beldador.newsmontenegro;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class NewsColumnsAdapter extends RecyclerView.ItemDecoration {
    private int mSpanCount;
    private int mSpacing;
    private boolean mIncludeEdge;

    NewsColumnsAdapter(int spanCount, int spacing, boolean includeEdge) {
        this.mSpanCount = spanCount;
        this.mSpacing = spacing;
        this.mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % mSpanCount; // item column
        if (mIncludeEdge) {
            // Example with span 2 and spacing 20: column 0 gets left 20 and right 10, column 1
            // gets left 10 and right 20, so the edges and the middle gap are all 20.
            outRect.left = mSpacing - column * mSpacing / mSpanCount;
            outRect.right = (column + 1) * mSpacing / mSpanCount;
            if (position < mSpanCount) { // top edge
                outRect.top = mSpacing;
            }
            // item bottom
            outRect.bottom = mSpacing;
        } else {
            // Without edges, span 2 and spacing 20 give column 0 left 0 and right 10, and column 1
            // left 10 and right 0.
            outRect.left = mSpacing * column / mSpanCount;
            outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
            if (position < mSpanCount) {
                outRect.top = mSpacing; // item top
            }
        }
    }
}
