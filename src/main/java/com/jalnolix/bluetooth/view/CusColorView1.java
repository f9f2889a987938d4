/*
 * Draws a round colour spectrum with a lamp image at its centre and a marker where the user
 * touches. It reports both the pixel under the marker and a colour picked from a seven-entry table
 * by the touch's angle. onSizeChanged fixes the centre and calls updateUI, which rescales the
 * spectrum to the smaller view side less one marker diameter and scales the lamp images by the
 * same factor. Each touch goes through calcP, which keeps the marker inside the spectrum's circle
 * and outside the lamp. getActionDegrees then turns it into a clockwise angle from straight up for
 * calcColor. setColor goes the other way, placing the marker on the angle for a table entry.
 */
package com.jalnolix.bluetooth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalnolix.bluetooth.R;

public class CusColorView1 extends View {

    /**
     * bt_sp is the spectrum that is drawn and sampled; bt_lamp_bai and bt_lamp_cai are the two
     * lamp images chosen by type; bt_picker is the marker.
     */
    private Bitmap bt_sp,bt_lamp_bai,bt_lamp_cai,bt_picker;
    private int centreX,centreY;
    /**
     * Half widths of the spectrum and lamp images; the spectrum is treated as a circle of radius
     * sp_radius about the view centre.
     */
    private int sp_radius,lp_radius;
    private int picker_radius;
    private Paint paint;
    private onColorChangedListener colorChangedListener;
    private int type = 0; //0表示白光1彩光
    /**
     * Indexed by calcColor and searched by setColor; each entry's position decides which angle
     * band it belongs to.
     */
    private static int[] colors = new int[] { 
        Color.YELLOW, 
        Color.rgb(255, 127, 0), // orange 
        Color.RED, 
         Color.rgb(255, 0, 255), 
        Color.BLUE, 
        Color.rgb(0, 255, 255),  
        Color.GREEN,  
        }; 

    public CusColorView1(Context context)
    {
        super(context);
        init(context);
    }

    public CusColorView1(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public CusColorView1(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    /**
     * Ignored until the view has been laid out, since centreX is zero until then.
     */
    public void setType(Context context,int type){
        if(centreX!=0){
            this.type = type;
            invalidate();
        }
    }

    /**
     * The new image is drawn and hit-tested at its own size, with the radius taken from its width,
     * until updateUI rescales it on the next size change.
     */
    public void setBitMap(Bitmap b)
    {
          bt_sp = b;
          sp_radius = bt_sp.getWidth() / 2;
          invalidate();
    }

    private void init(Context context)
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        bt_sp = BitmapFactory.decodeResource(getResources(),
                R.drawable.s_sp1);
        bt_lamp_bai = BitmapFactory.decodeResource(getResources(),
                R.drawable.s_bai);
        bt_lamp_cai = BitmapFactory.decodeResource(getResources(),
                R.drawable.s_cai);
        bt_picker = BitmapFactory.decodeResource(getResources(),
                R.drawable.xxx);
        sp_radius = bt_sp.getWidth() / 2;
        lp_radius =bt_lamp_bai.getWidth() / 2;
        picker_radius = bt_picker.getWidth()/2;
    }
    float scale = 1;
    float sweepAngle = 90;
    public void updateUI(int w,int h){
        // Each call scales from the current bitmaps, so the factor is taken against the spectrum's
        // present width and the lamp keeps its size relative to it. Example: w 600, a 40-pixel
        // marker and a 700-pixel spectrum give 0.8, a 560-pixel spectrum, and a 200-pixel lamp cut
        // to 160.
        scale = ((float)w-picker_radius*2) / (float)bt_sp.getWidth();
        bt_sp = small(bt_sp, w-picker_radius*2, h-picker_radius*2);
        int l_w = (int) (bt_lamp_bai.getWidth() *scale);
        bt_lamp_bai = small(bt_lamp_bai, l_w, l_w);
        bt_lamp_cai = small(bt_lamp_cai, l_w, l_w);
        sp_radius = bt_sp.getWidth() / 2;
        lp_radius =bt_lamp_bai.getWidth() / 2;
        invalidate();
    }
    public Bitmap small(Bitmap bitmap,int w,int h){
        // extractThumbnail scales and centre-crops to exactly w by h.
        return ThumbnailUtils.extractThumbnail(bitmap, w, h);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh)
    {
        centreX = width / 2;
        centreY = height / 2;
        lastX = centreX;
        lastY = centreY;
        // Both sides get the smaller dimension, so the spectrum stays square and fits in the view
        // with the marker margin.
        updateUI(Math.min(width, height), Math.min(width, height));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawBitmap(bt_sp, centreX - sp_radius,
                centreY - sp_radius, paint);
        canvas.drawBitmap(bt_picker, lastX - picker_radius,
                lastY - picker_radius, paint);
        // The lamp is drawn after the marker, so it covers anything under it at the centre; calcP
        // keeps the marker outside it.
        if(type==0){
            canvas.drawBitmap(bt_lamp_bai, centreX- lp_radius, centreY -lp_radius, paint);
        }else{
            canvas.drawBitmap(bt_lamp_cai, centreX- lp_radius, centreY - lp_radius, paint);
         }
    }

    public boolean onTouchEvent(MotionEvent event) {
        int ea = event.getAction();
        lastX = (int) event.getX();
        lastY = (int) event.getY();
        calcP();
        switch (ea) {
        case MotionEvent.ACTION_DOWN:
            // The reference point is the top of the spectrum circle, so the angle of the clamped
            // position is measured clockwise from straight up.
            changeDegree = (float) getActionDegrees(centreX, centreY
            		              , centreX, centreY - sp_radius, lastX, lastY);
            if (colorChangedListener != null) {
                colorChangedListener.colorStart();
            }
            pixel = bt_sp.getPixel(dx, dy);
            if (colorChangedListener != null) {
            	// degreeColor is sent before colorChanged, on both DOWN and MOVE.
            	colorChangedListener.degreeColor(calcColor());
                colorChangedListener.colorChanged(Color.red(pixel),
                        Color.green(pixel), Color.blue(pixel));
            }
            invalidate();
            return true;
        case MotionEvent.ACTION_MOVE:
        	changeDegree = (float) getActionDegrees(centreX, centreY
		              , centreX, centreY - sp_radius, lastX, lastY);
            pixel = bt_sp.getPixel(dx, dy);
            if (colorChangedListener != null) {
            	colorChangedListener.degreeColor(calcColor());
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
     * Uses the law of cosines on the triangle of centre, reference and touch to get the angle at
     * the centre; the clamp to -1..1 guards acos against rounding. Only the x test decides the
     * outcome: on or right of the centre the angle is kept, left of it it becomes 360 minus the
     * angle. Example: centre (300, 300), reference (300, 20) and a touch at (580, 300) give cosA
     * 0, so 90; a touch at (20, 300) gives 270.
     */
    private double getActionDegrees(float x0, float y0, float x1, float y1,
            float x2, float y2) {
        double degrees = 0;
        double a = Math.sqrt(((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)));
        double b = Math.sqrt((x0 - x2) * (x0 - x2) + (y0 - y2) * (y0 - y2));
        double c = Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
        double cosA = (b * b + c * c - a * a) / (2 * b * c);
        if (cosA > 1) {
            cosA = 1;
        } else if (cosA < -1) {
            cosA = -1;
        }
        double arcA = Math.acos(cosA);
        degrees = arcA * 180 / Math.PI;

        // 一象限判断
        if (x2 >= x0 && y2 <= y0) {
            return degrees;
        }
        // 二象限判断
        else if (x2 >= x0 && y2 >= y0) {
            return degrees;
        }
        // 三象限判断
        else if (x2 < x0 && y2 >= y0) {
            degrees = 360 - degrees;
        }
        // 四象限判断
        else if (x2 < x0 && y2 < y0) {
            degrees = 360 - degrees;
        }
        return degrees;
    }

    /**
     * Places the marker at radius sp_radius minus 50, at a clockwise angle of degree minus 90 from
     * straight up, which falls inside calcColor's band for the same entry. Example: entry 0 gives
     * 120, that is 30 degrees, inside 10 to 60. A colour not in the table changes nothing, and dx,
     * dy, changeDegree and the listener are not updated.
     */
    public void setColor(int color) {
		for (int i = 0; i < colors.length; i++) {
			if (color == colors[i]) {
				float degree = (i + 1) * 50 + 70;
				lastX = (int) (centreX - (sp_radius - 50)
						* Math.cos(Math.toRadians(degree)));
				lastY = (int) (centreY - (sp_radius - 50)
						* Math.sin(Math.toRadians(degree)));
				invalidate();
				break;
			}
		}
	}
	double changeDegree; 
	/**
	 * Each band includes its upper edge; anything at or below 10 or above 310, including the
	 * starting 0, wraps to the last entry.
	 */
	private int calcColor() { 
	     if (changeDegree > 10 && changeDegree <= 60)
	    	 return colors[0]; 
	     else if (changeDegree > 60 && changeDegree <= 90) // orange 
	    	 return colors[1]; 
	     else if (changeDegree > 90 && changeDegree <= 160)
	    	 return colors[2];
	     else if (changeDegree > 160 && changeDegree <= 210)
	    	 return colors[3]; 
	     else if (changeDegree > 210 && changeDegree <= 260)
	    	 return colors[4]; 
	     else if (changeDegree > 260 && changeDegree <= 310)
	    	 return colors[5]; 
	     else 
	          return colors[6];
	  }

    /**
     * A touch beyond the circle is pulled back along its ray to the edge. Example: centre (300,
     * 300), sp_radius 280 and a touch at (300, 0) give b 300 and lastY 20.
     */
    private void calcP() {
        int left = centreX - sp_radius;
        int right = centreX + sp_radius;
        int top = centreY - sp_radius;
        int bottom = centreY + sp_radius;
        double b = Math.sqrt((lastX - centreX) * (lastX - centreX)
                + (lastY - centreY) * (lastY - centreY));
        if (b > sp_radius) {
            lastX = (int) (centreX + ((lastX - centreX) * sp_radius / b));
            lastY = (int) (centreY + ((lastY - centreY) * sp_radius / b));
        }
        // Uses the original distance b; since lp_radius is less than sp_radius, at most one
        // projection applies. A touch on the centre itself has no direction, so it is taken as
        // one pixel above the centre and pushed out upwards.
        if (b == 0) {
            lastY--;
            b = 1;
        }
        if (b < lp_radius) {
            // Pushes the point out to lp_radius plus picker_radius, so the marker's edge meets the
            // lamp's edge and the angle is never taken at the centre itself.
            lastX = (int) (centreX + ((lastX - centreX) * (lp_radius+picker_radius)/ b));
            lastY = (int) (centreY + ((lastY - centreY) * (lp_radius+picker_radius)/ b));
        }
        // The square clamp keeps dx and dy valid getPixel indexes; right and bottom are exclusive.
        if (lastX <= left) {
            lastX = left;
        } else if (lastX >= right) {
            lastX = right - 1;
        }
        if (lastY <= top) {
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
     * colorStart comes on DOWN, degreeColor and colorChanged on DOWN and each MOVE, and colorStop
     * on UP.
     */
    public interface onColorChangedListener {
        public void colorChanged(int r, int g, int b);
        public void colorStart();
        public void colorStop();
        public void degreeColor(int color);
    }

    /**
     * lastX and lastY are the marker in view coordinates, dx and dy the same point inside the
     * spectrum bitmap, and pixel the last colour read.
     */
    int lastX,lastY,dx,dy,pixel;

}
