/*
 * Draws the image as a circle. It keeps a Bitmap of whatever image is set, rendering other
 * drawables into one at their intrinsic size. In onDraw it paints that bitmap through a
 * BitmapShader whose matrix scales and centres it over the padded content area, then strokes the
 * border ring on top. The constructor reads the styled attributes into the border fields before
 * init copies them into borderPaint, so that order must be kept.
 */
package com.jalnolix.bluetooth.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalnolix.bluetooth.R;

/**
 * Round picture: the image, centre-cropped, clipped to the largest circle that fits, with a
 * border ring of border_width in border_color. With border_overlay the picture also fills the
 * area under the border, else it stops inside it.
 */
public class CircleImageView extends ImageView {
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw; setScale resets it, so nothing from an earlier frame carries over.
     */
    private final Matrix shaderMatrix = new Matrix();
    /**
     * In pixels; 0 means no ring is drawn at all.
     */
    private int borderWidth;
    private int borderColor = Color.BLACK;
    private boolean borderOverlay;
    /**
     * Null when no image is set, in which case only the border is drawn.
     */
    private Bitmap bitmap;

    public CircleImageView(Context context) {
        super(context);
        // No attributes here, so the border keeps width 0 and colour black.
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
        borderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
        // The values are already copied into fields, so the array can be recycled before init
        // reads them.
        a.recycle();
        init();
    }

    /**
     * Only runs at construction; there are no setters, so the border cannot change afterwards.
     */
    private void init() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        bitmap = toBitmap(getDrawable());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // super stores the drawable first; the cached bitmap is then rebuilt to match it.
        bitmap = toBitmap(drawable);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // super has loaded the resource by now, so getDrawable returns the new drawable.
        bitmap = toBitmap(getDrawable());
        invalidate();
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1; clamping to 1 keeps createBitmap valid, and
        // such a drawable ends up as a 1x1 bitmap stretched over the circle.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(c);
        return b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centre of the content box: width 200 with padding 10 on each side gives 10 + 180/2 =
        // 100.
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float outer = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The stroke is centred on its path, so with outer 90 and border 4 the ring at radius 88
        // spans 86 to 90.
        float borderRadius = outer - borderWidth / 2f;
        // Same example: 90 with overlay, else 86, so the picture stops at the ring's inner edge.
        float radius = borderOverlay ? outer : outer - borderWidth;
        // radius is 0 or less before layout or when the border is wider than half the content.
        if (bitmap != null && radius > 0) {
            // Centre-crop the bitmap onto the circle's square.
            float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
            shaderMatrix.setScale(scale, scale);
            // Centres the scaled bitmap: with cx 100 its left edge lands at 100 - 172 = -72.
            shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
                    cy - bitmap.getHeight() * scale / 2f);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            shader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader(shader);
            canvas.drawCircle(cx, cy, radius, bitmapPaint);
        }
        // Drawn after the picture, so with overlay the ring covers the picture's edge.
        if (borderWidth > 0) {
            canvas.drawCircle(cx, cy, borderRadius, borderPaint);
        }
    }
}
