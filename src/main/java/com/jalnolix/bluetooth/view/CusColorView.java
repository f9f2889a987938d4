/*
 * Shows a colour image centred in the view with a marker image over it, and reports the colour of
 * the pixel under the user's finger. init loads a default image and the marker, and onSizeChanged
 * records the centre and applies any path given to setBitMap. setBitMap decodes that file down to
 * the view size less the marker's diameter. Each touch is clamped by calcP to the image's
 * rectangle, which also converts it to pixel coordinates. onTouchEvent then reads that pixel and
 * passes its red, green and blue parts to the listener, between colorStart and colorStop calls.
 */
package com.jalnolix.bluetooth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalnolix.bluetooth.R;

public class CusColorView extends View {

    /**
     * bitmap is the colour image that is drawn and sampled; selectBitmap is the marker drawn at
     * the touch point.
     */
    private Bitmap bitmap,selectBitmap;
    private int centreX,centreY;
    private int picker_radius;
    /**
     * These hold half the colour image's width and height, used to centre it and to bound touches.
     */
    private int picker_centreX,picker_centreY;
    private Paint paint;
    private onColorChangedListener colorChangedListener;
    /**
     * Kept so that a path set before the view has a size can be applied later by onSizeChanged.
     */
    private String url;

    public CusColorView(Context context)
    {
        super(context);
        init(context);
    }

    public CusColorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public CusColorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    /**
     * Before the first layout centreX is zero, so only the path is stored. The decode target is
     * the view size less one marker diameter per axis, so the marker, centred on an edge pixel,
     * stays inside the view. Example: a 600 by 400 view and a 40-pixel marker give a 560 by 360
     * image.
     */
    public void setBitMap(String url)
    {
        if(!TextUtils.isEmpty(url)){
            this.url = url;
            if(centreX>0 && centreY>0){
                decodeBitMap(url,centreX*2-picker_radius*2, centreY*2-picker_radius*2);
                // If the file could not be decoded, these are taken from the image kept from
                // before.
                picker_centreX = bitmap.getWidth()/2;
                picker_centreY = bitmap.getHeight()/2;
                System.out.println(bitmap.getWidth()+"----"+bitmap.getHeight());
                invalidate();
            }
        }
    }
    /**
     * Reads only the header first so inSampleSize can be chosen from the real size. It then
     * decodes at that reduced size and stretches the result to exactly width by height; the axes
     * are scaled separately, so the aspect ratio is not kept.
     */
    public void decodeBitMap(String filePath,int width,int height){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap b =   BitmapFactory.decodeFile(filePath, options);
        System.out.println("filePath= "+filePath);
        System.out.println("b= "+b);
        // A missing file or one that is no image decodes to null; the current image stays.
        if (b != null) {
            bitmap =resizeImage(b, width, height);
        }
    }


    /**
     * Doubles the factor while both halved dimensions, divided by it, are still above the request.
     * Example: 4000 by 4000 for 500 by 500 gives halves of 2000; 2000 and 1000 pass, 500 stops the
     * loop, so 4 is returned and about 1000 by 1000 is decoded. An image not larger than the
     * request keeps 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options op, int reqWidth, int reqheight) {
        int originalWidth = op.outWidth;
        int originalHeight = op.outHeight;

        int inSampleSize = 1;

        if (originalWidth > reqWidth || originalHeight > reqheight) {
            final int halfWidth = originalWidth / 2;
            final int halfHeight = originalHeight / 2;
            while ((halfWidth / inSampleSize) > reqWidth && (halfHeight / inSampleSize) > reqheight) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Scales width and height by separate factors through a filtered matrix, for example 1000 by
     * 800 to 500 by 500 uses 0.5 and 0.625.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h)
    {
        Bitmap BitmapOrg = bitmap;

        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();
        int newWidth = w;
        int newHeight = h;

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(BitmapOrg, 0, 0, width,
                height, matrix, true);

    }

    private void init(Context context)
    {
        // picker_radius and the half sizes below come from these bitmaps, so they must be decoded
        // before any layout or drawing.
        selectBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.xxx);
        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.color_range);
        paint = new Paint();
        paint.setAntiAlias(true);
        picker_radius = selectBitmap.getWidth()/2;
        picker_centreX = bitmap.getWidth()/2;
        picker_centreY = bitmap.getHeight()/2;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh)
    {
        centreX = width / 2;
        centreY = height / 2;
        // The marker starts at the view centre until the first touch.
        lastX = centreX;
        lastY = centreY;
        // Applies a path set before layout; with none stored, isEmpty is true and the default
        // image stays.
        setBitMap(url);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The image's top-left corner is the centre minus its half sizes; the marker is centred on
        // the last clamped touch point.
        canvas.drawBitmap(bitmap, centreX - picker_centreX,
                centreY - picker_centreY, paint);
        canvas.drawBitmap(selectBitmap, lastX - picker_radius,
                lastY - picker_radius, paint);
    }

    /**
     * Touch coordinates are clamped first, so getPixel is given indexes inside the image.
     * Returning true on ACTION_DOWN is what lets this view receive the later MOVE and UP events. A
     * cancel falls to default, so no colorStop is sent for it.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int ea = event.getAction();
        lastX = (int) event.getX();
        lastY = (int) event.getY();
        calcP();
        switch (ea) {
        case MotionEvent.ACTION_DOWN:
            if (colorChangedListener != null) {
                colorChangedListener.colorStart();
            }
            pixel = bitmap.getPixel(dx, dy);
            if (colorChangedListener != null) {
                // The red, green and blue helpers extract the 8-bit channels; alpha is dropped.
                colorChangedListener.colorChanged(Color.red(pixel),
                        Color.green(pixel), Color.blue(pixel));
            }
            invalidate();
            return true;
        case MotionEvent.ACTION_MOVE:
            pixel = bitmap.getPixel(dx, dy);
            if (colorChangedListener != null) {
                colorChangedListener.colorChanged(Color.red(pixel),
                        Color.green(pixel), Color.blue(pixel));
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            if (colorChangedListener != null) {
                colorChangedListener.colorStop();
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The right and bottom edges are exclusive, hence the minus one. Example: centre 300 and a
     * 400-wide image give left 100 and right 500; a touch at x 520 becomes 499 and dx 399, the
     * last column.
     */
    private void calcP() {
        int left = centreX - picker_centreX;
        int right = centreX + picker_centreX;
        int top = centreY - picker_centreY;
        int bottom = centreY + picker_centreY;
        if (lastX < left) {
            lastX = left;
        } else if (lastX >= right) {
            lastX = right - 1;
        }
        if (lastY < top) {
            lastY = top;
        } else if (lastY >= bottom) {
            lastY = bottom - 1;
        }
        dx = lastX - left;
        dy = lastY - top;
    }

    public onColorChangedListener getColorChangedListener() {
        return colorChangedListener;
    }

    public void setColorChangedListener(
            onColorChangedListener colorChangedListener) {
        this.colorChangedListener = colorChangedListener;
    }

    /**
     * colorStart comes on ACTION_DOWN, colorChanged on DOWN and every MOVE, and colorStop on
     * ACTION_UP.
     */
    public interface onColorChangedListener {
        public void colorChanged(int r, int g, int b);

        public void colorStart();

        public void colorStop();
    }

    /**
     * lastX and lastY are the marker position in view coordinates, dx and dy the same point inside
     * the image, and pixel the last colour read.
     */
    int lastX,lastY,dx,dy,pixel;

}
