/*
 * Two-state switch view that paints an on or off bitmap with a label and changes state from
 * touches. Touches write currentX, and onDraw picks the bitmap by comparing currentX with half the
 * on bitmap's width, while isSwitchOn changes only on release. updateSwitchState and
 * setImageResource park currentX at one end so the drawing matches. The listener hears only real
 * state changes, on release.
 */
package com.jalnolix.bluetooth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalnolix.bluetooth.R;

public class SwitcherView extends View implements View.OnTouchListener {

	private float previousX;
	private float currentX;

	private Bitmap switch_off_Bkg, switch_on_Bkg;
	private boolean isSwitchOn = false;
	private Paint paint, textPaint;
	/**
	 * Labels stay empty until setImageResource loads them, so after init alone no text shows.
	 */
	private String textOn = "", textOff = "";
	private float mDownX, mDownY;
	private boolean isSwitchListenerOn = false;
	private OnSwitchListener onSwitchListener;

	public SwitcherView(Context context) {
		super(context);
		init();
	}

	public SwitcherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Init the images, variables, objects and set on touch listener
	 */
	private void init() {
		switch_off_Bkg = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.m_switch_off);
		switch_on_Bkg = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.m_switch_on);
		// A full-width currentX passes the onDraw test (currentX >= width / 2), so switch_on_Bkg is
		// drawn until a state is set.
		currentX = switch_on_Bkg.getWidth(); 
		paint = new Paint();
		paint.setAntiAlias(true);
		textPaint = new Paint();
		textPaint.setTextSize(getResources().getDimension(R.dimen.size14));
		textPaint.setColor(getResources().getColor(R.color.white));
		setOnTouchListener(this);

	}

	/**
	 * Sets the background image resource
	 * 
	 * @param switchOnBkg
	 *            - the drawable resource of the 'ON' state
	 * @param switchOffBkg
	 *            - the drawable resource of the 'OFF' state
	 */
	public void setImageResource(int switchOnBkg, int switchOffBkg) {
		switch_on_Bkg = BitmapFactory.decodeResource(this.getResources(),
				switchOnBkg);
		switch_off_Bkg = BitmapFactory.decodeResource(this.getResources(),
				switchOffBkg);
		currentX = switch_on_Bkg.getWidth(); 

		textOn =getResources().getText(R.string.coloured_lamp).toString();
		textOff =getResources().getText(R.string.light).toString();
		invalidate();
	}

	protected boolean getSwitchState() {
		return isSwitchOn;
	}

	public void updateSwitchState(boolean switchState) {
		isSwitchOn = switchState;
		// currentX goes to an end because onDraw reads it, not isSwitchOn: the full width passes
		// the half-width test and 0 fails it.
		if (isSwitchOn) {
			currentX = switch_on_Bkg.getWidth(); // 将它设置到 on 上处理
		} else {
			currentX = 0; // 将它设置到 off 的处理
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Init matrix and paint
		Matrix matrix = new Matrix();
		Paint paint = new Paint();

		// Scroll bitmap
		if (currentX >= (switch_on_Bkg.getWidth() / 2))
		{
			canvas.drawBitmap(switch_on_Bkg, matrix, paint);
			// The on label is centred on the left quarter: with a 200 px bitmap and a 40 px label
			// it starts at 50 - 20 = 30. The off label below uses the three-quarter point instead.
			canvas.drawText(textOn, switch_on_Bkg.getWidth() / 4
					- getFontlength(textPaint, textOn) / 2, switch_on_Bkg
					.getHeight()
					/ 2
					+ getFontHeight(textPaint), textPaint);
		}
		else {
			canvas.drawBitmap(switch_off_Bkg, matrix, paint);
			canvas.drawText(textOff, switch_off_Bkg.getWidth() * 3 / 4
					- getFontlength(textPaint, textOff) / 2, switch_off_Bkg
					.getHeight()
					/ 2
					+ getFontHeight(textPaint), textPaint);
		}

	}

	// 计算每个文字的宽度
	public static float getFontlength(Paint paint, String str) {
		return paint.measureText(str);
	}

	// 每个文字基准位置
	public static float getFontHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so this is the distance from the vertical centre down to the
		// baseline. Ascent -20 and descent 6 give 7, which centres the glyphs when added to half
		// the bitmap height.
		return -(fm.ascent + fm.descent) / 2;
	}

	/**
	 * Both specs are ignored, so the view is always exactly the on bitmap's size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 设置measure，否则在wrap_content作宽高的时候，无绘图信息展示
		setMeasuredDimension(switch_on_Bkg.getWidth(),
				switch_on_Bkg.getHeight());
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Claims the gesture from the parent at once so a scrolling container cannot take it; the
		// move branch may hand it back.
		getParent().requestDisallowInterceptTouchEvent(true);

		switch (event.getAction()) {
		// 按下去
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();

			getParent().requestDisallowInterceptTouchEvent(true);

			// Check if the switch was clicked and take action based on that
			if (event.getX() > switch_on_Bkg.getWidth()
					|| event.getY() > switch_on_Bkg.getHeight())
				return false;

			// Presses outside the bitmap were refused above; an inside press becomes currentX
			// right away.
			previousX = event.getX();
			currentX = previousX;

			break;
		// 放开屏幕
		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(false);

			// Saved so the listener fires only when the release lands on the other side of the
			// midpoint from the previous state.
			boolean previousSwitchState = isSwitchOn;
			// Check if the switch was clicked and take action based on that
			if (event.getX() > switch_on_Bkg.getWidth() / 2)
				isSwitchOn = true;
			else
				isSwitchOn = false;
			if (isSwitchListenerOn && previousSwitchState != isSwitchOn)
				onSwitchListener.onSwitched(this, isSwitchOn);
			// Redraw the image
			invalidate();

			break;
		// 滑动
		case MotionEvent.ACTION_MOVE:

			// A mostly horizontal drag moves currentX; a mostly vertical one returns the gesture
			// to the parent for scrolling. A move 30 right and 10 down counts as horizontal.
			if (Math.abs((event.getX() - mDownX)) > Math.abs((event.getY() - mDownY))) {
				currentX = event.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			else {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		default:
			break;
		}
		return true;
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
		isSwitchListenerOn = true;
	}

	public interface OnSwitchListener {
		void onSwitched(SwitcherView switcherView, boolean isSwitchOn);
	}
}
