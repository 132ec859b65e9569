package com.drateno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: each child fills the view and is one page. A swipe or scrollToPage moves to
 * another page.
 */
public class WorkSpace extends ViewGroup {

	public interface OnPageChangeListener {
		void onPageChanged(WorkSpace workSpace, int oldPage, int newPage);
	}

	private final Scroller scroller;
	private final int touchSlop;
	private OnPageChangeListener pageChangeListener;
	private int currentPage;
	private float downX;
	private float lastX;
	private boolean dragging;

	public WorkSpace(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Slides to the page, kept within the children, and tells the listener when the page changes.
	 */
	public void scrollToPage(int page) {
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int oldPage = currentPage;
		currentPage = page;
		int dx = page * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx), 500));
		invalidate();
		if (oldPage != page && pageChangeListener != null) {
			pageChangeListener.onPageChanged(this, oldPage, page);
		}
	}

	/**
	 * Lays the pages out again, e.g. after a configuration change, keeping the current page.
	 */
	public void refresh() {
		currentPage = Math.max(0, Math.min(currentPage, getChildCount() - 1));
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (scroller.isFinished()) {
			scrollTo(currentPage * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	/**
	 * Drags the pages with the finger; on release a move of a quarter page or more turns the page.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (lastX - ev.getX()), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float moved = ev.getX() - downX;
			if (moved <= -getWidth() / 4f) {
				scrollToPage(currentPage + 1);
			} else if (moved >= getWidth() / 4f) {
				scrollToPage(currentPage - 1);
			} else {
				scrollToPage(currentPage);
			}
			dragging = false;
			break;
		}
		return true;
	}
}
