/*
 * Draws pageCount dots in one row, each the normal drawable's intrinsic size and spacing pixels
 * apart, with the row centered in the view. Setters that change the row's size call requestLayout
 * as well as invalidate, while setCurrentPage and setSelectedDrawable only redraw.
 */
package com.drateno.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the current page's dot drawn with the selected drawable.
 */
public class PageIndicator extends View {

	private Drawable normalDrawable;
	private Drawable selectedDrawable;
	private int spacing;
	private int pageCount;
	private int currentPage;

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageCount(int count) {
		pageCount = count;
		requestLayout();
		invalidate();
	}

	public void setCurrentPage(int page) {
		currentPage = page;
		invalidate();
	}

	public void setNormalDrawable(int resId) {
		normalDrawable = getResources().getDrawable(resId);
		requestLayout();
		invalidate();
	}

	public void setSelectedDrawable(int resId) {
		selectedDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setIndicatorSpacing(int spacing) {
		this.spacing = spacing;
		requestLayout();
		invalidate();
	}

	/**
	 * With no normal drawable the dots have zero size, so the view measures only its padding.
	 */
	private int dotWidth() {
		return normalDrawable == null ? 0 : normalDrawable.getIntrinsicWidth();
	}

	private int dotHeight() {
		return normalDrawable == null ? 0 : normalDrawable.getIntrinsicHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, 5 pages with 10px dots and 6px spacing give 5*10 + 4*6 = 74px before
		// padding. Math.max keeps the spacing term at 0 when there are no pages.
		int width = pageCount * dotWidth() + Math.max(0, pageCount - 1) * spacing;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(dotHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = pageCount * dotWidth() + Math.max(0, pageCount - 1) * spacing;
		int left = (getWidth() - width) / 2;
		int top = (getHeight() - dotHeight()) / 2;
		for (int i = 0; i < pageCount; i++) {
			// The selected dot is drawn with the normal dot's bounds. A currentPage outside
			// 0..pageCount-1 leaves every dot normal.
			Drawable dot = i == currentPage && selectedDrawable != null ? selectedDrawable : normalDrawable;
			if (dot != null) {
				dot.setBounds(left, top, left + dotWidth(), top + dotHeight());
				dot.draw(canvas);
			}
			// left advances even when nothing was drawn, so every dot keeps its slot.
			left += dotWidth() + spacing;
		}
	}
}
