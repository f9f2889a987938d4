/*
 * Draws a row of page indicator dots, using a filled bitmap for the selected item and an outline
 * bitmap for the rest, and reports long presses on its center. setPage rebuilds the dot positions
 * and requests layout, and setItem wraps the item into 1..page and redraws. onMeasure stores the
 * view center, which onTouchEvent uses as the press area. A press held for 150 ms runs run(),
 * which sends ondown, and the matching release sends onup through FinishListener.
 */
package com.jalnolix.bluetooth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalnolix.bluetooth.R;
import com.jalnolix.bluetooth.util.Utils;

public class NavigaBarView extends View implements Runnable {
	private Bitmap bt_shi, bt_kong;
	Paint p;
	private float w, h;
	/**
	 * item counts from 1; a value outside 1..page highlights no dot.
	 */
	private int page = 4,item=1,spacing;
	private float[] py;
	private float x, y;

	public interface FinishListener {
		void ondown(NavigaBarView view);
		void onup();
	}

	public NavigaBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public NavigaBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NavigaBarView(Context context) {
		super(context);
		init(context);
	}
	private void init(Context context) {
		bt_shi = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.p_hk_h);
		bt_kong = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.p_hk_w);
		p = new Paint();
		p.setAntiAlias(true);
		spacing = Utils.dpToPx(context.getResources(), 5);
		w = bt_kong.getWidth();
		h = bt_kong.getHeight();
		calcLocation();
	}
	public void setPage(int page) {
		this.page = page;
		requestLayout();
		// py must be rebuilt whenever page changes, because onDraw reads py[0] through py[page-1].
		calcLocation();
	}

	public void setItem(int item) {
		this.item = item;
		// Values above page wrap: with page 4, item 6 becomes 2 and item 8 becomes 4 rather than
		// 0. With page 0 or less, the value is stored but no redraw is requested.
		if (page > 0) {
			if (item > page) {
				if(item%page==0){
					this.item = page;
				}else{
					this.item = item % page;
				}
			}
			invalidate();
			
		}
		
	}
	private void calcLocation(){
		py = new float[page];
		for(int i = 0 ;i<page;i++){
			// Left edge of dot i is one spacing before each dot, plus the widths of earlier dots,
			// plus w/2. With spacing 10 and w 20, the dots start at 20, 50 and 80.
			py[i] = spacing*(i+1)+w/2+w*i; 
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 1; i <= page; i++) {
			if(i==item){
				// Dots are centered vertically on y, and py is used as their left edge.
				canvas.drawBitmap(bt_shi, py[i-1], y-h/2, p);
			}else{
				canvas.drawBitmap(bt_kong, py[i-1], y-h/2, p); 
			}
			
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
		x = getMeasuredWidth() / 2;
		y = getMeasuredHeight() / 2;
	}
	
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// Natural width is the dots, their page+1 gaps, the padding and 50 extra pixels. Four
			// dots 20 wide with spacing 10 give 180 plus padding.
			result = (page+1)*spacing + bt_kong.getWidth() * page + getPaddingLeft()
					+ getPaddingRight()+50;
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
			result = bt_kong.getHeight() + getPaddingTop()
					+ getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, specSize);
			}
		}
		return result;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		float ex = event.getX();
		float ey = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a press inside one dot-sized box at the view center counts. Anywhere else,
			// false is returned and this view gets no further events of that gesture.
			if (ex >= x - w / 2 && ex <= x + w / 2
					&& ey >= y - h / 2 && ey <= y + h / 2) {
				// 延时判定长按，到时由 run() 通知按下
					postDelayed(this, 150);
					return result;
			}else{
				return false;
				}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// If run() has fired, the press was long and onup is sent. Otherwise the pending run()
			// is removed, so a tap shorter than 150 ms never reports ondown.
			if(islong){
				if (finishListener != null) {
					finishListener.onup();
				}
				islong = false ;
			}else{
				removeCallbacks(this);
			}
			
			break;
		}
		if(!islong)
		result = super.onTouchEvent(event);
		return result;
	}
	long time ;
	boolean islong = false ;
	private FinishListener finishListener;
	public void setFinishListener(FinishListener finishListener) {
		this.finishListener = finishListener;
	}
	@Override
	public void run() {
		// islong stops a second ondown until a release resets it.
		if(!islong){
			islong = true;
			if (finishListener != null) {
				finishListener.ondown(this);
			}
		}
	}

}
