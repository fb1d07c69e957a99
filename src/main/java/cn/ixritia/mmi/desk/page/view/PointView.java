/*
 * Draws three dot bitmaps in a row, centred on the measured width, and uses the selected image for
 * the current index. onMeasure sets the centre, and setCurrentPosition changes the index and
 * redraws.
 */
package cn.ixritia.mmi.desk.page.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.ixritia.mmi.desk.R;

/**
 * 三个圆点组成的页面指示器
 */
public class PointView extends View {

	private static final int MARGION = 20;

	public static final int SIZE = 3;

	private int currentSelectedIndex = 0;

	/**
	 * Decoded during field initialisation, before the constructor body reads unSelected's width.
	 */
	public Bitmap selected = BitmapFactory.decodeResource(getResources(), R.drawable.point_pic_down);
	public Bitmap unSelected = BitmapFactory.decodeResource(getResources(), R.drawable.point_pic_up);
	
	private int bmpWidth;

	private Paint paint = new Paint();
	private float centerPoint;
	private float mWidth;
	
	public PointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bmpWidth = unSelected.getWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		centerPoint = mWidth / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each dot is centred on its x position. With a width of 200 and 10-pixel bitmaps,
		// centerPoint is 100 and the left edges fall at 75, 95 and 115.
		canvas.drawBitmap(currentSelectedIndex == 0 ? selected : unSelected, centerPoint - MARGION - bmpWidth / 2, 0,
				paint);
		canvas.drawBitmap(currentSelectedIndex == 1 ? selected : unSelected, centerPoint - bmpWidth / 2, 0, paint);
		canvas.drawBitmap(currentSelectedIndex == 2 ? selected : unSelected, centerPoint + MARGION - bmpWidth / 2, 0,
				paint);
	}

	/**
	 * 用于设置当前选中的下标
	 * @param position
	 */
	public void setCurrentPosition(int position) {
		// Positions of SIZE or more wrap to 0. Negative values are stored as given, so no dot
		// matches and all three draw unselected.
		currentSelectedIndex = position >= SIZE ? 0 : position;
		invalidate();
	}
}
