package com.jalnolix.bluetooth.view;

/**
 * Color change callbacks: start, each new color, then end.
 */
public interface OnChangeColorListener {
    /**
     * 颜色变化开始
     */
    void onChangeStart();

    /**
     * 颜色变化时
     *
     * @param color 新的颜色
     */
    void onChangeColor(int color);

    /**
     * 颜色变化结束
     */
    void onChangeEnd();
}
