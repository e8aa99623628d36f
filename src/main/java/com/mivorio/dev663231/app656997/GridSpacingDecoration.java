/*
 * Pads every tile of a RecyclerView grid by the same fixed spacing on all four sides.
 */
package com.mivorio.dev663231.app656997;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * A small even gap around each tile of a gallery grid.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

	/**
	 * The spacing in pixels, fixed at construction from the display density. The cast truncates:
	 * at density 3.0 one dp is 3 px, and at density 1.5 it is 1 px.
	 */
	private final int spacing;

	public GridSpacingDecoration(Context context) {
		// 1 dp on each side, 2 dp between neighbouring tiles.
		spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				context.getResources().getDisplayMetrics());
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Every side gets the same amount, so two neighbours together leave twice the spacing,
		// while the outer edge of the grid gets it once.
		outRect.set(spacing, spacing, spacing, spacing);
	}
}
