/*
 * Draws a tuning scale of 34 ticks, with every fifth tick large, plus a knob bitmap below and
 * three frequency labels above, and maps between the knob's x position and a progress value in the
 * min..max band. onSizeChanged spreads the ticks across the width into xp and derives pxPerUnit,
 * the pixels per band unit. setProgress turns a value into a knob x, and touches turn x back into
 * a value through calcP. setBand relabels and rescales the scale. onChangedListener hears the
 * start, changes and stop of a drag.
 */
package com.jalnolix.bluetooth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.jalnolix.bluetooth.R;
import com.jalnolix.bluetooth.util.Utils;

import java.math.BigDecimal;

public class RadioView extends View {
	/**
	 * countD small ticks and countC large ticks fill the 34 entries of xp; indices 0, 5, …, 30 are
	 * the large ones.
	 */
	private int countD = 27;
	private int countC = 7;
	private Bitmap bt_d, bt_c, bt_kuai,bt_d1;
	private Paint p,textPaint;
	/**
	 * The _w and _h fields hold half of each bitmap's size. space is the gap between ticks; its
	 * initial 25 is used only until onSizeChanged computes it. Y is the top of the ticks, below
	 * the labels.
	 */
	private int d_w, d_h, c_w, c_h, k_w, k_h,textSize,space=25,Y;
	private Point point;// 定位点
	private onChangedListener changedListener;
	/**
	 * Center x of each tick, filled by onSizeChanged; every entry is zero before layout.
	 */
	private int[] xp = new int[34];
	private String[] text = new String[] { "75", "80", "90", "100" };

	/**
	 * Labels ticks 5, 15 and 25 with min + (max-min)*i/33, which for 75..108 gives 80.0, 90.0 and
	 * 100.0. text[0] is not drawn. pxPerUnit is recomputed from the current tick positions.
	 */
	public void setBand(float min,float max){
		this.min = min;
		this.max = max;
		text[1] = String.format("%.1f", (max - min) * 5f / 33f + min);
		text[2] = String.format("%.1f", (max - min) * 15f / 33f + min);
		text[3] = String.format("%.1f", (max - min) * 25f / 33f + min);
		BigDecimal bd1 = new BigDecimal(Integer.toString(xp[33]-xp[0]));
		BigDecimal bd2 = new BigDecimal(Float.toString(max - min));//频带
		// pxPerUnit is pixels per frequency unit, rounded down to one decimal; 660 px over a band of 33
		// gives 20.0.
		pxPerUnit = bd1.divide(bd2,1,BigDecimal.ROUND_DOWN);
		setProgress(progress);
	}
	private float progress = 75f;// min, so the knob is on the scale before setProgress
	private float min = 75f;
	private float max = 108f;
	private BigDecimal pxPerUnit;

	public RadioView(Context context) {
		super(context);
		init();
	}

	public RadioView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RadioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public interface onChangedListener {
		void onProgressStart(float p);

		void onProgressChanged(float p);

		void onProgressStop(float p);// 这里是触屏状态的回调
	}
	public void setChangedListener(onChangedListener changedListener) {
		this.changedListener = changedListener;
	}

	private void init() {
		p = new Paint();
		p.setAntiAlias(true);
		bt_d = BitmapFactory.decodeResource(getResources(),
				R.drawable.r_d);
		bt_d1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.r_d1);
		bt_c = BitmapFactory.decodeResource(getResources(),
				R.drawable.r_c);
		bt_kuai = BitmapFactory.decodeResource(getResources(),
				R.drawable.r_kuai);
		point = new Point();
		d_w = bt_d.getWidth() / 2;
		d_h = bt_d.getHeight() / 2;

		c_w = bt_c.getWidth() / 2;
		c_h = bt_c.getHeight() / 2;
		
		k_w = bt_kuai.getWidth() / 2;
		k_h = bt_kuai.getHeight() / 2;
		
		textSize = Utils.dpToPx(getResources(), 18);
		Y = textSize+40;
		textPaint = new Paint();
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.rgb(181, 180, 181));
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
		// pxPerUnit exists only after setBand or onSizeChanged. Until then only the value is kept, and
		// onSizeChanged applies it. Knob x = (progress-min)*pxPerUnit + xp[0], so 90 on 75..108 with pxPerUnit 20
		// gives xp[0] + 300.
		if(pxPerUnit!=null){
			BigDecimal bd1 = new BigDecimal(Float.toString(progress));
			BigDecimal bd2 = new BigDecimal(Float.toString(min));//频带
			BigDecimal bd3 = bd1.subtract(bd2);
			// intValue drops the fraction, so the knob x is truncated toward zero.
			point.x = bd3.multiply(pxPerUnit).intValue()+xp[0];
			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		point.x = w/2;
		// The width left after all tick bitmaps and k_w is split into 33 gaps using integer
		// division.
		space = (w - d_w * 2 * countD - c_w * 2 * countC
				- k_w)/ (33);
		for (int i = 0; i < xp.length; i++) {
			int r = i / 5;
			if (i % 5 == 0) {
				// A large tick has r large and i-r small ticks before it; a small tick has r+1
				// large and i-1-r small ticks before it. Both add i gaps, their own half width and
				// k_w/2. With c_w 5, d_w 2, k_w 10 and space 10, xp[0] is 10 and xp[1] is 27.
				xp[i] = c_w *r*2 + space * i +(i-r)* d_w * 2 + c_w
						+ k_w / 2;
			} else {
				xp[i] = (r+1) * c_w * 2 + space * i + (i-1-r)* d_w * 2 + d_w + k_w/2;
			}
		}
		BigDecimal bd1 = new BigDecimal(Integer.toString(xp[33]-xp[0]));//乘的像素
		BigDecimal bd2 = new BigDecimal(Float.toString(max - min));//频带
		pxPerUnit = bd1.divide(bd2,1,BigDecimal.ROUND_DOWN);
		setProgress(progress);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < xp.length; i++) {
			if (i % 5 == 0) {
				canvas.drawBitmap(bt_c, xp[i] - c_w, Y, p);
			} else {
				// The small tick whose half width contains the knob x is drawn with the
				// highlighted bitmap.
				if(point.x > xp[i] -d_w && point.x < xp[i]+d_w  ){
					canvas.drawBitmap(bt_d1, xp[i] - d_w,
							c_h * 2 - d_h * 2 +Y, p);
				}else{
				canvas.drawBitmap(bt_d, xp[i] - d_w,
						c_h * 2 - d_h * 2 +Y, p);
				}
			}
		}
		// The knob sits 10 px below the bottom of the large ticks. The labels sit 30 px above Y
		// and are centered on ticks 5, 15 and 25 by their measured width.
		canvas.drawBitmap(bt_kuai, point.x - k_w, c_h * 2 + 10+Y, p);
		canvas.drawText(text[1], xp[5]
				- RadioView.getFontlength(textPaint,text[1]) / 2, Y-30, textPaint);
		canvas.drawText(text[2], xp[15]
				- RadioView.getFontlength(textPaint,text[2]) / 2, Y-30, textPaint);
		canvas.drawText(text[3], xp[25]
				- RadioView.getFontlength(textPaint,text[3]) / 2, Y-30, textPaint);
	}

	public static float getFontlength(Paint paint, String str) {
		return paint.measureText(str);
	}

	/**
	 * @return 返回指定画笔的文字高度
	 */
	public static float getFontHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Returns (-ascent - descent)/2; adding it to a center y gives a baseline that centers the
		// text vertically.
		return -(fm.ascent + fm.descent) / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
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
			// Natural width is all tick bitmaps, 33 gaps of the current space, the full knob width
			// and the padding.
			result = d_w * 2 * countD + getPaddingLeft() + getPaddingRight()
					+ c_w * 2 * countC+space*33+k_w*2;
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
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
			// Natural height is the label area Y, the large tick height, the knob height, 30 px
			// and the padding.
			result = c_h * 2 + getPaddingTop() + getPaddingBottom()
					+ k_h *2+30+Y;
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	int lastX,lastY;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		super.onTouchEvent(event);
		// When the view is disabled, the event only reaches View.onTouchEvent and true is
		// returned.
		if (isEnabled()) {
			lastX = (int) event.getX();
			lastY = (int) event.getY();
			// calcP clamps lastX to the first and last tick, so point.x below takes the clamped x.
			// The knob follows the finger rather than the rounded progress.
			calcP();// 根据坐标计算转化为progress
			// 刷新
			point.x = lastX;
			point.y = lastY;
			invalidate();

			// Every action, including CANCEL, has already moved the knob and updated progress; the
			// switch only picks the callbacks. DOWN returns true at once, so the rest of the
			// gesture comes to this view.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (changedListener != null) {
					changedListener.onProgressStart(progress);
					changedListener.onProgressChanged(progress);
				}
				return result;
			case MotionEvent.ACTION_UP:
				if (changedListener != null) {
					changedListener.onProgressStop(progress);
				}
				break;
			case MotionEvent.ACTION_MOVE: {
				if (changedListener != null) {
					changedListener.onProgressChanged(progress);
				}
				break;
			}
			}
			result = super.onTouchEvent(event);
		}
		return result;
	}

	/**
	 * 计算progress
	 * X坐标是中点坐标,所以用点减去两边的长度
	 */
	private void calcP() {

		// Layout must have run, so that pxPerUnit is set and nonzero; otherwise the division
		// throws.
		int left = xp[0];
		int right = xp[33];
		if (lastX < left) {
			lastX = left;
		} else if (lastX > right) {
			lastX = right;
		}

		// (x - xp[0]) / pxPerUnit, rounded down to one decimal, plus min. 310 px with pxPerUnit 20 gives 15.5, so
		// 90.5 on a band starting at 75.
		BigDecimal bd1 = new BigDecimal(Integer.toString(lastX-xp[0]));
		BigDecimal bd2 = new BigDecimal(Float.toString(min));//频带
		progress = bd1.divide(pxPerUnit,1,BigDecimal.ROUND_DOWN).add(bd2).floatValue();
		Log.d("jdoe", "pro= " + progress);
	}
}
