/*
 * Pages horizontally through its children. setAdapter adds every adapter view as a child, and
 * onLayout places child i at i times the width, so the horizontal scroll offset chooses the
 * visible page. Touches drag that offset directly. On release, snapToScreen animates to a page
 * with the Scroller, and computeScroll moves the offset step by step. mCurrentScreen is the page
 * index shared by layout, touch handling and snapping, and only snapToScreen and setAdapter change
 * it.
 */
package cn.ixritia.mmi.desk.page.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * 横向翻页的容器：每个adapter项占一整屏，拖过半屏或快速滑动即换页
 */
public class ViewFlow extends ViewGroup {

	/**
	 * Pixels per second, compared with the velocity computed over 1000 ms. It is not scaled by
	 * screen density.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	/**
	 * Obtained on the first touch event and recycled on up or cancel.
	 */
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private float mLastMotionX;
	/**
	 * Set once a horizontal move passes the touch slop. onInterceptTouchEvent then takes the
	 * gesture away from the children.
	 */
	private boolean mDragging = false;
	private int mCurrentScreen = 0;
	private ViewSwitchListener mViewSwitchListener;

	/**
	 * 页面切换时回调
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * All pages are added at once; the adapter here has only a few.
	 */
	public void setAdapter(Adapter adapter) {
		// Views are asked for with a null convertView, so every page is built new. The adapter
		// itself is not kept, so later changes need another setAdapter call. The listener is not
		// told about the reset to page 0.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
		mCurrentScreen = 0;
		scrollTo(0, 0);
	}

	public void setOnViewSwitchListener(ViewSwitchListener l) {
		mViewSwitchListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the pager's own specs, so each page can be as wide as the pager.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Example: with a width of 480, three children sit at 0–480, 480–960 and 960–1440, and
			// page 2 is shown at scrollX 960.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// 尺寸变化后对齐到当前页
		if (changed) {
			// Stops a running snap, whose target was computed from the old width.
			mScroller.forceFinished(true);
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch while a snap is still animating is taken at once, so the user can catch the
			// moving page.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal movement beyond the slop intercepts; vertical movement alone never
			// does.
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
				// Resetting the start point here makes the first delta in onTouchEvent start from
				// this point, so the page does not jump by the slop distance.
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished())
				mScroller.abortAnimation();
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left gives a positive delta, which scrolls toward later pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// 不越过第一页和最后一页
			int maxX = (getChildCount() - 1) * getWidth();
			// Example: three pages of width 480 give maxX 960. With scrollX 950 and a delta of 30,
			// the result is clamped to 960.
			int newX = Math.max(0, Math.min(maxX, getScrollX() + deltaX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity means the finger moved right, so the previous page is chosen. A
			// fling moves exactly one page, whatever the drag distance.
			if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
				snapToScreen(mCurrentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
				snapToScreen(mCurrentScreen + 1);
			} else {
				// 拖过半屏则换页，否则回到原页
				int width = getWidth();
				// Rounds to the nearest page. Example: width 480 and scrollX 700 give
				// (700+240)/480 = 1, while scrollX 730 gives 2. The zero-width check avoids
				// dividing by zero before layout.
				snapToScreen(width == 0 ? mCurrentScreen : (getScrollX() + width / 2) / width);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}

	/**
	 * Scrolls to the page; the listener is told at once when the page changes.
	 */
	public void snapToScreen(int whichScreen) {
		// With no children, the min gives -1 and the max raises it to 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration is 2 ms per pixel, so 240 px takes 480 ms. A delta of 0 gives a duration of
		// 0.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
		// The listener is called when the snap starts, not when the animation ends.
		if (whichScreen != mCurrentScreen) {
			mCurrentScreen = whichScreen;
			if (mViewSwitchListener != null)
				mViewSwitchListener.onSwitched(getChildAt(whichScreen), whichScreen);
		}
	}

	@Override
	public void computeScroll() {
		// Called on every draw. While the Scroller is still running, it moves the offset and asks
		// for another frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
