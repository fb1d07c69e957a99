/*
 * A draggable image button that registers with LorvoroSDK as a chat listener when constructed and
 * unregisters when detached from its window. Its background starts as fullDrawable in mini mode
 * and normalDrawable otherwise. dispatchTouchEvent moves the view with the finger, clamped to the
 * screen size read at construction. It also tracks whether the finger has travelled more than 5
 * pixels from the down point, then passes every event to ImageButton so clicks still work. The two
 * constructors differ only in the click listener they install.
 */
package com.lorvoro.sdk.entry;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;

public class LorvoroButton extends ImageButton implements ChatListener {
	/** 最大化的图片，代表点击后会是最大化图片 **/
	int fullDrawable = R.drawable.to_full;
	/** 正常默认图片 **/
	int normalDrawable = R.drawable.qplusbtn;
	/** 默认是否滑动过，false代表没有滑动过，true代表滑动过 **/
	boolean moved = false;

	/**
	 * onHide sends message 0 to this handler.
	 */
	Handler handler = new ButtonHandler(this);

	/**
	 * Read once in the constructor, so clamping uses the display size at the time the view was
	 * created.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * lastX/lastY hold the previous event's raw screen position for per-move deltas. downX/downY
	 * keep the ACTION_DOWN point for the moved test.
	 */
	private int lastX;
	private int lastY;
	private int downX;
	private int downY;

	private AlphaAnimation fadeOutAnimation;
	private AlphaAnimation fadeInAnimation;

	public LorvoroButton(Context context) {
		super(context);
		if (LorvoroSDK.getInstance().isMiniModel()) {
			setBackgroundResource(fullDrawable);
		} else {
			setBackgroundResource(normalDrawable);
		}
		// 初始化屏幕的宽度和高度
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		fadeOutAnimation = new AlphaAnimation(1.0f, 0.5f);
		fadeInAnimation = new AlphaAnimation(0.5f, 1.0f);

		LorvoroSDK.getInstance().addChatListener(this);

		setOnClickListener(new DefaultClickListener(this, context));
	}

	public LorvoroButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (LorvoroSDK.getInstance().isMiniModel()) {
			setBackgroundResource(fullDrawable);
		} else {
			setBackgroundResource(normalDrawable);
		}
		// 初始化屏幕的宽度和高度
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		fadeOutAnimation = new AlphaAnimation(1.0f, 0.5f);
		fadeInAnimation = new AlphaAnimation(0.5f, 1.0f);

		LorvoroSDK.getInstance().addChatListener(this);

		setOnClickListener(new AttrClickListener(this, context));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moved = false;
			lastX = (int) ev.getRawX();
			lastY = (int) ev.getRawY();
			downX = lastX;
			downY = lastY;

			onPressed();

			break;

		case MotionEvent.ACTION_MOVE:
			int dx = ((int) ev.getRawX()) - lastX;
			int dy = ((int) ev.getRawY()) - lastY;

			// All four edges shift by the finger's movement since the last event: moving 12 px
			// right from left 100 gives left 112.
			int left = getLeft() + dx;
			int top = getTop() + dy;
			int right = getRight() + dx;
			int bottom = getBottom() + dy;
			// 限制按钮不被拖出屏幕
			if (left < 0) {
				left = 0;
				right = left + getWidth();
			}
			if (right > screenWidth) {
				right = screenWidth;
				left = right - getWidth();
			}
			if (top < 0) {
				top = 0;
				bottom = top + getHeight();
			}
			if (bottom > screenHeight) {
				bottom = screenHeight;
				top = bottom - getHeight();
			}

			this.layout(left, top, right, bottom);

			// Updated after layout so the next delta is measured from this event.
			lastX = (int) ev.getRawX();
			lastY = (int) ev.getRawY();

			// Distance is measured from the down point rather than the last event. Many 1 px steps
			// therefore set moved once the total passes 5 px, and returning to within 5 px clears
			// it again.
			moved = Math.abs(lastX - downX) > 5 || Math.abs(lastY - downY) > 5;

			break;

		case MotionEvent.ACTION_UP:
			onReleased();
			break;
		}
		// Every event, drags included, still reaches ImageButton's own handling, so press state
		// and the click listener are not bypassed.
		return super.dispatchTouchEvent(ev);
	}

	public int getFullDrawable() {
		return fullDrawable;
	}

	public int getNormalDrawable() {
		return normalDrawable;
	}

	/**
	 * 取消监听
	 */
	@Override
	protected void onDetachedFromWindow() {
		// Unregistering here pairs with the addChatListener call in each constructor.
		LorvoroSDK.getInstance().removeChatListener(this);
		super.onDetachedFromWindow();
	}

	/**
	 * 接口回调
	 */
	@Override
	public void onError(int errorCode) {

	}

	/**
	 * 最小化操作
	 */
	protected void onHide() {
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onStartVoice(int channel_id, String user_name) {

	}

	@Override
	public void onStopVoice(String user_name) {

	}

	private void onPressed() {

	}

	private void onReleased() {

	}

	/**
	 * Only the stored id changes. The background set in the constructor stays as it was.
	 */
	public void setHideDrawable(int drawable) {
		this.fullDrawable = drawable;
	}

	/**
	 * Like setHideDrawable, this does not redraw the current background.
	 */
	public void setNormalDrawable(int drawable) {
		this.normalDrawable = drawable;
	}
}
