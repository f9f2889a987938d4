/*
 * Adapts CusColorView1 to the lamp pages. It turns that view's onColorChangedListener into
 * OnChangeColorListener calls, folds the five light states into two wheel types, and remembers the
 * last type and colour set so onSizeChanged can apply them again.
 */
package com.jalnolix.bluetooth.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The lamp's colour wheel: CusColorView1 with the calls the lamp pages use. The colour reported
 * is the one picked by angle, the same set setColor places the marker for.
 */
public class ColorPickerView extends CusColorView1 {
    /**
     * -1 means no type has been set yet; onSizeChanged skips it then.
     */
    private int type = -1;
    /**
     * Boxed so null can mean no colour has been set yet.
     */
    private Integer color;

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reports the start of a touch, each colour picked, and the end.
     */
    public void setOnChangeColor(final OnChangeColorListener listener) {
        setColorChangedListener(new onColorChangedListener() {
            @Override
            public void colorStart() {
                listener.onChangeStart();
            }

            @Override
            public void degreeColor(int color) {
                listener.onChangeColor(color);
            }

            @Override
            public void colorChanged(int r, int g, int b) {
            }

            @Override
            public void colorStop() {
                listener.onChangeEnd();
            }
        });
    }

    /**
     * Lamp picture by light state: 1 (page 1) and 2 (page 3, colour on) show the colour lamp;
     * 0 and 3 (white on) and 4 (both off) show the white lamp.
     */
    public void setType(int type) {
        // setType(2) stores 1 and setType(4) stores 0; any value other than 1 or 2 gives 0.
        this.type = type == 1 || type == 2 ? 1 : 0;
        setType(getContext(), this.type);
    }

    @Override
    public void setColor(int color) {
        // Stored before the call so a later onSizeChanged can repeat it.
        this.color = color;
        super.setColor(color);
    }

    /**
     * CusColorView1 drops the type and misplaces the marker when they are set before the first
     * layout, so the last ones set are applied again once the size is known.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        if (type >= 0) {
            setType(getContext(), type);
        }
        if (color != null) {
            // Calls super directly, since the value is already stored.
            super.setColor(color);
        }
    }
}
