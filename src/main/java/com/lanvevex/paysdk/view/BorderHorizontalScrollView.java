/*
 * Horizontal scroll view that, once a listener is set, keeps its first child as the content and
 * checks on each scroll whether that content is at least as wide as the view and still extends
 * past the visible right edge.
 */
package com.lanvevex.paysdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class BorderHorizontalScrollView extends HorizontalScrollView {

	public BorderHorizontalScrollView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	public BorderHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View contentView;

	// Caches the first child as the scrolled content once a listener is set
	public final void setScrollListener(ScrollEdgeListener scrollListener) {
		this.scrollListener = scrollListener;
		// The lookup runs only while no child is cached, so a setter call made before any child
		// exists leaves the check off until the setter is called again.
		if (scrollListener != null && contentView == null) {
			contentView = getChildAt(0);
		}
	}

	private ScrollEdgeListener scrollListener;

	public interface ScrollEdgeListener {
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);

		// Holds while the visible right edge is short of the content end. For example, with
		// content 800 and view 300, scrollX 400 gives 700 < 800, which passes, while scrollX 500
		// gives 800, which fails.
		if (scrollListener != null && contentView != null && this.getMeasuredWidth() <= contentView.getMeasuredWidth()
				&& contentView.getMeasuredWidth() > getScrollX() + getWidth()) {
			getScrollX();
		}
	}

}
