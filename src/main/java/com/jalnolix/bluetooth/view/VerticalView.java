/*
 * Vertical slider with a track bitmap stretched to the view height, a thumb and nine tick marks,
 * reporting values from 0 to max. progress is kept inverted, with 0 at the top, and the listener
 * gets max - progress. onSizeChanged rescales the track, recomputes the half sizes and tick
 * positions and places the thumb. Touches then clamp the finger to the track through calcP, move
 * the thumb, report on press and drag, and signal the end on release.
 */
package com.jalnolix.bluetooth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalnolix.bluetooth.R;

import java.math.BigDecimal;

public class VerticalView extends View {

	private Paint paint;

	private Bitmap bt_kuai;

	private Bitmap bt_tiao;

	private Bitmap bt_xian;

	private Point point;

	/**
	 * Half the track's width and height, recomputed after the track is rescaled; the track spans
	 * centreY - t_h to centreY + t_h.
	 */
	private int t_w;

	private int t_h;

	private int x_h;

	private int centreY;

	private int max = 24;// 最大进度值

	private int progress;

	private onChangedListener changedListener;

	public VerticalView(Context context) {
		super(context);
		init();
	}

	public VerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VerticalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 设置滚动监听事件
	 * 
	 * @param changedListener
	 */
	public void setChangedListener(onChangedListener changedListener) {
		this.changedListener = changedListener;
	}

	// 设置滚动进度，并更新滑块位置
	public void setProgressAndThumb(int progre) {
		// Progress is stored inverted, with 0 at the top. With t_h 100 and centreY 150, progre 12
		// gives y = 12 * 200 / 24 + 50 = 150. Before onSizeChanged centreY is 0; onSizeChanged
		// places the thumb again.
		progress = max - progre;
		point.y = progress * t_h * 2 / max + (centreY - t_h); // 换算Y的刻度
		invalidate();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);

		bt_tiao = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_eq_progress);
		bt_kuai = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_eq_thumb);
		bt_xian = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_eq_xx);

		point = new Point();
		t_w = bt_tiao.getWidth() / 2;
		t_h = bt_tiao.getHeight() / 2;// 当前竖着的长度的一半。
		x_h = bt_xian.getHeight() / 2;
	}

	// 缩放背景长度
	public Bitmap small(Bitmap bitmap, int w, int h) {

		Bitmap BitmapOrg = bitmap;
		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();
		int newWidth = w;

		// The height scale is rounded to two decimals, so h 400 over height 300 gives 1.33. With w
		// equal to the width, as onSizeChanged passes it, the integer division gives a width scale
		// of 1.
		BigDecimal bd1 = new BigDecimal(Integer.toString(h));
		BigDecimal bd2 = new BigDecimal(Integer.toString(height));

		float scaleWidth = newWidth / width;
		float scaleHeight = bd1.divide(bd2, 2, BigDecimal.ROUND_HALF_UP)
				.floatValue();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(BitmapOrg, 0, 0, width,
				height, matrix, true);
	}

	/**
	 * Y centres of the nine tick marks, set in onSizeChanged.
	 */
	private int xp[] = new int[9];

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		centreY = h / 2;// 控件的中心点坐标
		point.y = centreY;// 得到中心点的坐标

		// 缩放背景长度
		bt_tiao = small(bt_tiao, bt_tiao.getWidth(), h);
		// t_w and t_h are read after rescaling, so the thumb is placed on the stretched track.
		t_w = bt_tiao.getWidth() / 2;
		t_h = bt_tiao.getHeight() / 2;// 竖着的一半长度
		point.y = progress * t_h * 2 / max + (centreY - t_h);

		// Ticks spread evenly around the centre: h 400 gives centreY 200, step 40 and ticks from
		// 40 to 360.
		int step = centreY / 4 - 10;

		xp[4] = centreY;
		xp[3] = xp[4] - step;
		xp[2] = xp[3] - step;
		xp[1] = xp[2] - step;
		xp[0] = xp[1] - step;

		xp[5] = xp[4] + step;
		xp[6] = xp[5] + step;
		xp[7] = xp[6] + step;
		xp[8] = xp[7] + step;
	}

	boolean showThumb = true;

	protected void onDraw(Canvas canvas) {

		canvas.drawBitmap(bt_tiao, 10, centreY - t_h, paint);
		// When showThumb is false, the thumb is hidden and touches are refused.
		if (showThumb) {
			canvas.drawBitmap(bt_kuai, 0, point.y - bt_kuai.getHeight() / 2,
					paint);
		}

		for (int i = 0; i < xp.length; i++) {
			// Ticks sit 30 px right of the track's full width, each centred on its xp value.
			canvas.drawBitmap(bt_xian, t_w * 2 + 30, xp[i] - x_h, paint);
		}

	}

	public void setShowThumb(boolean showThumb) {
		this.showThumb = showThumb;
		invalidate();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 计算控件的宽高
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {

			// Without an exact size, the width fits the thumb, a 30 px gap and a tick plus
			// padding, capped by an AT_MOST limit.
			result = bt_kuai.getWidth() + getPaddingLeft() + getPaddingRight()
					+ 30 + bt_xian.getWidth();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = t_h * 2 + getPaddingTop() + getPaddingBottom();

			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	int lastX;

	int lastY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (isEnabled()) {
			if (!showThumb)
				return false;
			lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
			// Only y sets progress; calcP clamps lastY to the track ends before it becomes the
			// thumb position.
			lastY = (int) event.getY();
			calcP();// 计算滑动多少
			point.x = lastX;
			point.y = lastY;
			invalidate();

			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:// 手指离开屏幕一刹那
				if (changedListener != null) {
					changedListener.onStopTrackingTouch(this);
				}
				break;
			case MotionEvent.ACTION_DOWN:// 手指落在屏幕同时，包括随后一小段时间和小距离滑动
				if (changedListener != null) {
					// 下面是对progress进行边界限制
					if (progress < 0)
						progress = 0;
					if (progress > max)
						progress = max;
					// 判断结束
					changedListener.onProgressChanged(this, max - progress);
				}
				// Returning true on press keeps the rest of the gesture coming to this view.
				return true;
			case MotionEvent.ACTION_MOVE:// 开始滑动
				if (changedListener != null) {
					// 下面是对progress进行边界限制
					if (progress < 0)
						progress = 0;
					if (progress > max)
						progress = max;
					// 判断结束
					changedListener.onProgressChanged(this, max - progress);

				}
				break;
			}
			return super.onTouchEvent(event);
		} else {
			return false;
		}

	}

	/**
	 * max_t and min_t are the top and bottom thumb centres, each 10 px past half a thumb inside
	 * the track ends. progress scales lastY's offset from max_t by max over that span. With
	 * centreY 200, t_h 150 and a 40 px thumb, the limits are 60 and 340 and the span is 280, so
	 * lastY 200 gives 140 * 24 / 280 = 12.
	 */
	private void calcP() {
		// 实际滑动换算成0-max的进度，只对y轴操作
		int max_t = (centreY - t_h) + bt_kuai.getHeight() / 2 - 10;
		int min_t = (centreY + t_h) - bt_kuai.getHeight() / 2 + 10;
		if (lastY < max_t) {// 滑到顶部
			lastY = max_t;
		} else if (lastY > min_t) {// 滑到底部
			lastY = min_t;
		}
		progress = ((lastY - (max_t)) * max)
				/ ((t_h * 2) - bt_kuai.getHeight() + 20);// 换算进度
	}

	public interface onChangedListener {

		// 滑动结束
		public void onStopTrackingTouch(VerticalView v);

		// 进度变化
		public void onProgressChanged(VerticalView v, int progress);

	}

}
