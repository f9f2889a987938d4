/*
 * A horizontal slider: a track image centred in the view and a thumb image that snaps to whole
 * steps from 0 to max along it. onSizeChanged fixes the centre, shrinks the track if the view is
 * narrower than it, sets the track ends left and right, and re-applies the stored progress.
 * Touches are clamped to the track by calcP, which turns the x position into progress and snaps
 * the thumb to the step. onTouchEvent then reports progress to the listener between start and stop
 * calls.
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

public class CusSeekView extends View {
    private Bitmap bt_light, bt_bar;
    private Paint p;
    /**
     * left and right are the track's end x positions; progress is the current step.
     */
    private int centX, centY, progress, left, right;
    /**
     * All four are half sizes of the current track and thumb bitmaps.
     */
    private int light_w, light_h,bar_w,bar_h;
    private int max = 25;
    private onChangedListener changedListener;
    private Point point;

    public CusSeekView(Context context) {
        super(context);
        init();
    }

    public CusSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CusSeekView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Before layout right is zero, so the value is only stored and onSizeChanged applies it later.
     * The step is the track length over max, truncated to one decimal and then to whole pixels.
     * Example: a 490-pixel track and max 25 give 19.6, so 19, and progress 10 puts the thumb at
     * left plus 190. A max of zero makes the divide throw ArithmeticException.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if(right>0){
	        BigDecimal bd1 = new BigDecimal(Integer.toString((right - left)));
	        BigDecimal bd2 = new BigDecimal(Integer.toString(max));
	        BigDecimal b = bd1.divide(bd2, 1, BigDecimal.ROUND_DOWN);
	        lastX = b.intValue() * progress + left;
	        point.x = lastX;
	        invalidate();
        }
    }

    public int getMax() {
        return max;
    }

    /**
     * Only stores the value; the thumb moves at the next setProgress, size change or touch.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public void setChangedListener(onChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    private void init() {
        p = new Paint();
        p.setAntiAlias(true);
        bt_light = BitmapFactory.decodeResource(getResources(), R.drawable.s_light_seek);
        bt_bar = BitmapFactory.decodeResource(getResources(), R.drawable.s_light_bar);
        // Scales the thumb to about half size, since with h half the height the rounded factor
        // comes to 0.5.
        bt_bar = smallBar(bt_bar.getWidth()/2,bt_bar.getHeight()/2);
        point = new Point();
        light_w = bt_light.getWidth() / 2;
        light_h = bt_light.getHeight() / 2;
        bar_w = bt_bar.getWidth()/2;
        bar_h = bt_bar.getHeight()/2;
        }
	/**
	 * The factor is w over the full track width, rounded half up to one decimal and used for both
	 * axes; it overwrites scaleWidth and scaleHeight. Example: 540 over 700 is 0.771, rounded to
	 * 0.8, giving a 560-pixel track.
	 */
	public Bitmap smallLight(int w,int h) {
		int width = light_w * 2;
		int height = light_h * 2;
		scaleWidth = new BigDecimal(Integer.toString(w))
				.divide(new BigDecimal(width), 1, BigDecimal.ROUND_HALF_UP)
				.floatValue();
		scaleHeight = scaleWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(bt_light, 0, 0, width,
				height, matrix, true);
	}
	/**
	 * Only h affects the factor: h over the thumb height, rounded to one decimal and used for both
	 * axes.
	 */
	public Bitmap smallBar(int w,int h) {
		int width = bt_bar.getWidth();
		int height =  bt_bar.getHeight();
		scaleHeight = new BigDecimal(Integer.toString(h))
				.divide(new BigDecimal(height), 1, BigDecimal.ROUND_HALF_UP)
				.floatValue();
		scaleWidth = scaleHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(bt_bar, 0, 0, width,
				height, matrix, true);
	}
	public Bitmap smallBar(float scale) {
		int width = bar_w * 2;
		int height = bar_h * 2;
		scaleWidth = scale*7;
		scaleHeight = scaleWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(bt_bar, 0, 0, width,
				height, matrix, true);
	}
	float scaleWidth = 1,scaleHeight = 1;
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centX = w / 2;
        centY = h / 2;
        point.x = w / 2;

        // light_w is half the width, so the track shrinks only when the view is narrower than the
        // full track, leaving room for one thumb width.
        if(w<light_w * 2){
        	bt_light = smallLight(w-bar_w * 2,h);
        	light_w = bt_light.getWidth() / 2;
            light_h = bt_light.getHeight() / 2;
        }
        left = centX - light_w;
        right = centX + light_w;
        // Re-places the thumb for the stored progress now that left and right are known.
        setProgress(getProgress());
    }

    @Override
    protected void onDraw(Canvas c) {
    	// The track is centred on the view and the thumb is centred on point.x; both are centred
    	// vertically.
    	c.drawBitmap(bt_light, (centX  - light_w), (centY - light_h), p);
        c.drawBitmap(bt_bar, (point.x-bar_w), (centY-bar_h ), p);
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
            // Wrap-content width is the track plus one thumb width, giving half a thumb of room at
            // each end; AT_MOST caps it at the given size.
            result = getPaddingLeft() + getPaddingRight() + light_w * 2+bar_w*2;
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
            // Wrap-content height follows the thumb alone.
            result = getPaddingTop() + getPaddingBottom() + bar_h*2;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Progress and the thumb are updated for every action before the switch; returning true on
        // DOWN is what keeps MOVE and UP events coming.
        super.onTouchEvent(event);
        lastX = (int) event.getX();
        lastY = (int) event.getY();
        calcP();
        point.x = lastX;
        point.y = lastY;
        invalidate();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (changedListener != null) {
                changedListener.onProgressStart();
                changedListener.onProgressChanged(progress);
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (changedListener != null) {
                changedListener.onProgressChanged(progress);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (changedListener != null) {
                changedListener.onProgressStop();
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The division uses the one-decimal step, while the snap uses its whole-pixel part. Example: a
     * 490-pixel track, max 25 and a touch at left plus 200 give 200 / 19.6, truncated to 10, and
     * the thumb at left plus 190. At the right end progress is 25 and the thumb sits at left plus
     * 475.
     */
    private void calcP() {
        left = centX - light_w;
        right = centX + light_w;
        if (lastX < left) {
            lastX = left;
        } else if (lastX > right) {
            lastX = right;
        }
        BigDecimal bd1 = new BigDecimal(Integer.toString(right - left));
        BigDecimal bd2 = new BigDecimal(Integer.toString(max));
        BigDecimal b = bd1.divide(bd2, 1, BigDecimal.ROUND_DOWN);
        BigDecimal bd3 = new BigDecimal(Integer.toString((lastX - left)));
        // bd3 has scale zero, so the quotient is truncated to a whole number.
        progress = bd3.divide(b, BigDecimal.ROUND_DOWN).intValue();
        lastX = b.intValue() * progress + left;
    }

    /**
     * onProgressStart comes on DOWN, onProgressChanged on DOWN and each MOVE, and onProgressStop
     * on UP.
     */
    public interface onChangedListener {
        public void onProgressStart();

        public void onProgressChanged(int progress);

        public void onProgressStop();
    }

    /**
     * The touch position after clamping and snapping; lastX is also set by setProgress.
     */
    int lastX,lastY;
}
