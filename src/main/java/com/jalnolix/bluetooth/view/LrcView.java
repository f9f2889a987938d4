/*
 * Shows song lyrics as centered lines: the current line is drawn larger in yellow at the vertical
 * middle, and the other lines are drawn smaller in white above and below it at a fixed line step.
 * A caller supplies the lines through setmLrcList and the playback time through setIndex, which
 * posts a task that maps the time to a line with lrcIndex and then redraws. onSizeChanged records
 * the size that onDraw centers on.
 */
package com.jalnolix.bluetooth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalnolix.bluetooth.R;
import com.jalnolix.bluetooth.bean.LrcProcess;
import com.jalnolix.bluetooth.util.Utils;

import java.util.ArrayList;
import java.util.List;

/** 
 *  歌词显示视图
 */
public class LrcView extends TextView {

	private float width; // 歌词视图宽度
	private float height; // 歌词视图高度
	private Paint currentPaint; // 当前画笔对象
	private Paint notCurrentPaint; // 非当前画笔对象
	
	private float textHeight = 40; // 文本高度

	private int index = 0; // list集合下标
	private String text;	//当前空的时候显示的内容
	/** 歌词列表集合 */
	private List<LrcProcess.LrcContent> mLrcList = new ArrayList<LrcProcess.LrcContent>();

	/** 设置歌词列表 **/
	public void setmLrcList(List<LrcProcess.LrcContent> mLrcList) {
		// The list is kept by reference and index is not reset, so the old index applies until the
		// next setIndex.
		this.mLrcList = mLrcList;
	}

	public LrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public LrcView(Context context, AttributeSet attrs, int defStyle) {
         super(context, attrs, defStyle);  
         init(context);
	}
	 public LrcView(Context context) {
	        super(context);
	        init(context);
	 }
	private void init(Context c) {
		setFocusable(true);
		text = getResources().getText(R.string.no_lyrics).toString();
		currentPaint = new Paint();
		currentPaint.setAntiAlias(true);
		currentPaint.setTextAlign(Paint.Align.CENTER);

		notCurrentPaint = new Paint();
		notCurrentPaint.setAntiAlias(true);
		notCurrentPaint.setTextAlign(Paint.Align.CENTER);
		
		textHeight = Utils.dpToPx(c.getResources(), 20);
		
		currentPaint.setColor(Color.rgb(247, 239, 64));
		notCurrentPaint.setColor(Color.WHITE);
		currentPaint.setTextSize(Utils.dpToPx(c.getResources(), 18));
		currentPaint.setTypeface(Typeface.SERIF);
		
		notCurrentPaint.setTextSize(Utils.dpToPx(c.getResources(), 14));
		notCurrentPaint.setTypeface(Typeface.DEFAULT);
		
        
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (canvas == null) {
			return;
		}
		try{
		// 清空画布
		setText("");
		// 绘制当前歌词（高亮）
		canvas.drawText(mLrcList.get(index).getContent(), width/2, height/2,
				currentPaint);
		// 画笔初始Y轴值
		float tempY = height/2;
		// 绘制当前歌词上面部分歌词（非高亮）
		for (int i = index - 1; i >= 0; i--) {
			// Y轴递减
			tempY -= textHeight;
			canvas.drawText(mLrcList.get(i).getContent(), width/2, tempY,
					notCurrentPaint);
		}

		// Restart from the center, so lines below are placed from the current line and not from
		// the last upper line.
		tempY = height/2;
		// 绘制当前歌词下面部分歌词（非高亮）
		for (int i = index + 1; i < mLrcList.size(); i++) {
			tempY += textHeight;
			canvas.drawText(mLrcList.get(i).getContent(), width/2, tempY,
					notCurrentPaint);
		}
		}catch(Exception e){
			canvas.drawText(text, width/2, height/2,
					currentPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
	}
	
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// post runs this on the view's UI thread, so setIndex can be called off that thread.
			index = lrcIndex(cutTime);
			invalidate();
		}
	};
	
	int cutTime ;
	/** 根据歌曲时间获取歌词列表集合下标值 **/
	public void setIndex(int cutTime){
		this.cutTime = cutTime;
		post(runnable);
	}
	
	/** 根据歌曲时间获取歌词列表集合下标值 **/
	public int lrcIndex(int duration) {

		// Sets the index field itself and returns it. A line is chosen when duration lies strictly
		// between its time and the next line's time. A duration before the first line gives 0, and
		// a duration past the last line gives the last index. A duration equal to a line's time,
		// or an empty list, leaves index unchanged. Example with times 0, 5000 and 9000: 6000
		// gives 1, 9500 gives 2, and 5000 keeps the previous value.
		for (int i = 0; i < mLrcList.size(); i++) {
			if (i < mLrcList.size() - 1) {
				if (duration < mLrcList.get(i).getTime() && i == 0) {
					index = i;
				}
				if (duration > mLrcList.get(i).getTime()
						&& duration < mLrcList.get(i + 1).getTime()) {
					index = i;
				}
			}
			if (i == mLrcList.size() - 1
					&& duration > mLrcList.get(i).getTime()) {
				index = i;
			}
		}
		return index;
	}
}
