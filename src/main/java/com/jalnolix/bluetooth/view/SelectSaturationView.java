/*
 * Draws a horizontal slider for the value component of an HSV color. The bar shades from the
 * current hue and saturation at full value to near black, with a thumb bitmap at x position ex.
 * Pressing or dragging within the bar sets the value from ex, rebuilds the shading and sends the
 * new color to OnSeekColorListener, between onChangeStart and onChangeEnd. setColor loads hue,
 * saturation and value from an outside color, and getColor and getFilter read back the color and
 * the value.
 */
package com.jalnolix.bluetooth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.jalnolix.bluetooth.R;

public class SelectSaturationView extends View {
    /**
     * Bar area, reset on each size change to run from b_w/2 to the width minus b_w/2, so the thumb
     * center can reach both ends.
     */
    private Rect mColorSSliderRect;
    private Paint mColorSSliderPaint;
    private Bitmap bitmap;
    // 指示器的坐标
    private float ex;
    private int b_w, b_h;
    private Paint p_bitmap;
    /**
     * Hue, saturation and value; index 2 is the one this view changes.
     */
    private float[] mColorHSV = new float[]{0.0f, 0.0f, 1.0f};
    private OnSeekColorListener mListener;


    public SelectSaturationView(Context context) {
        super(context);
        init(context);
    }

    public SelectSaturationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectSaturationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(mColorSSliderRect, mColorSSliderPaint);
        // ex is the thumb center, and the thumb is raised 5 px above the vertical center.
        canvas.drawBitmap(bitmap, ex - bitmap.getWidth() / 2, getHeight() / 2 - b_h / 2 - 5, p_bitmap);
    }

    private int viewWidth;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
        // A press counts only between b_w/2 and viewWidth - b_w/2.
        viewWidth = getMeasuredWidth();
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Natural width is four fifths of the display width plus one thumb width and the
            // padding. Integer division applies, so a 1080 px display gives 864 plus b_w.
            result = screeWidth / 5 * 4 + b_w + getPaddingLeft()
                    + getPaddingRight();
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
            result = b_h + getPaddingTop() + getPaddingBottom() + 10;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap != null) {
            bitmap.getHeight();
        }
        mColorSSliderRect.set(b_w / 2, 10, w - b_w / 2, b_h - 10);
        // The shader spans getWidth(), so it must be rebuilt once the size is known.
        setPaintColors();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A listener must be set before any touch reaches this view, because every action calls
        // mListener.
        boolean result = true;
        float cur = event.getX();
        switch (event.getAction()) {
            // DOWN returns true even outside the bar, so this view keeps the gesture, and UP or
            // CANCEL still sends onChangeEnd.
            case MotionEvent.ACTION_DOWN:
                if (cur >= b_w / 2 && cur <= viewWidth - b_w / 2) {
                    mListener.onChangeStart();
                ex = cur;
                // Value falls from 1 at the left end of the bar to 0 at the right end. With b_w 40
                // and a 440 px view the bar is 400 wide, so x 220 gives 0.5. An exact 0 becomes
                // 0.01, the darkest shade the bar shows.
                mColorHSV[2] = 1 - (ex - b_w / 2) / mColorSSliderRect.width();
                if (mColorHSV[2] == 0) {
                    mColorHSV[2] = 0.01f;
                }
                mListener.onChangeColor(getColor());
                setPaintColors();
                invalidate();
                }
                return result;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            	mListener.onChangeEnd();
                break;
            case MotionEvent.ACTION_MOVE:
                // DOWN bounds x by the width stored at measure time, while MOVE uses the current
                // width; both keep the thumb center over the bar.
                if (cur >= b_w / 2 && cur <=  getWidth() - b_w / 2) {
                    ex = cur;
                    mColorHSV[2] = 1 - (ex - b_w / 2) / mColorSSliderRect.width();
                    if (mColorHSV[2] == 0) {
                        mColorHSV[2] = 0.01f;
                    }
                    mListener.onChangeColor(getColor());
                    setPaintColors();
                    invalidate();
                }
                break;
        }
        result = super.onTouchEvent(event);
        return result;
    }

    public void setColor(int color) {
        // Alpha is masked off, and all three HSV entries are overwritten. ex is not moved, so the
        // thumb keeps its old position.
        Color.colorToHSV(color & 0x00FFFFFF, mColorHSV);
        setPaintColors();
        invalidate();
    }

    public float getFilter() {
        if (mColorHSV [2]== 0) {
            // A stored value of 0, as after setColor with black, is raised to 0.01 before it is
            // returned.
            mColorHSV[2] = 0.01f;
        }
        return mColorHSV[2];
    }

    public int getColor() {
        return Color.HSVToColor(mColorHSV);
    }

    /**
     * 设置调色器的颜色
     */
    private void setPaintColors() {
        // The gradient runs from full value at the left to 0.01 at the right, matching the touch
        // mapping.
        int color1 = Color.HSVToColor(new float[]{mColorHSV[0], mColorHSV[1], 1.0f});
        int color2 = Color.HSVToColor(new float[]{mColorHSV[0], mColorHSV[1], 0.01f});
         LinearGradient sliderGradient = new LinearGradient(0, 0, getWidth(), 0,
                color1, color2, Shader.TileMode.CLAMP);

        // 设置调色器的颜色选择器渐变
        mColorSSliderPaint.setShader(sliderGradient);
    }

   private int screeWidth;

    private void init(Context context) {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screeWidth = display.getWidth();

        // Seeds the HSV from a fixed color, so the bar has a hue before setColor is called.
        Color.colorToHSV(0xff, mColorHSV);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xxx);
        mColorSSliderRect = new Rect();

        // 创建饱和度选择画笔
        mColorSSliderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorSSliderPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        p_bitmap = new Paint();
        p_bitmap.setAntiAlias(true);
        b_w = bitmap.getWidth();
        b_h = bitmap.getHeight();
        // The thumb starts at the bar's left end, where the value is 1.
        ex = b_w / 2;
    }

    /**
     * 添加调色器颜色变化回调接口
     */
    public void setOnSeekColorListener(OnSeekColorListener listener) {
        mListener = listener;
    }

    /**
     * 创建颜色变化监听回调接口
     */
    public interface OnSeekColorListener {
        
        /**
         * 颜色变化开始
         */
        void onChangeStart();
        /**
         * 颜色变化时
         *
         * @param color
         *            新的颜色
         */
        void onChangeColor(int color);

        /**
         * 颜色变化结束
         */
        void onChangeEnd();
    }
}
