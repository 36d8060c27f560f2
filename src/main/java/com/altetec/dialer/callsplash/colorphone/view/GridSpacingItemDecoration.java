/*
 * Gives each RecyclerView grid cell offsets so that columns are separated by equal gaps, and pads
 * the outer edges as well when includeEdge is set.
 */
package com.altetec.dialer.callsplash.colorphone.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration
        extends RecyclerView.ItemDecoration
{

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge)
    {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        if (includeEdge)
        {
            // With spanCount 3 and spacing 30, the columns get left/right offsets of 30/10, 20/20
            // and 10/30, so each inner gap is 10+20=30 and both outer edges are 30.
            outRect.left = (spacing - column * spacing / spanCount);
            outRect.right = ((column + 1) * spacing / spanCount);

            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        }
        else
        {
            // The same numbers without edges give 0/20, 10/10 and 20/0: inner gaps stay 30, outer
            // edges are 0, and only rows after the first get a top gap.
            outRect.left = (column * spacing / spanCount);
            outRect.right = (spacing - (column + 1) * spacing / spanCount);
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
