/*
 * An ImageView that keeps its normally measured width and forces its height to half of that width.
 */
package com.evririo.android.mk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImgeWeightView extends ImageView {

    public ImgeWeightView(Context context) {
        super(context);
    }

    public ImgeWeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImgeWeightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        double w = Double.valueOf(width);
        // w - w/2 truncated by intValue; for example width 301 gives 301 - 150.5 = 150.5, so
        // height 150.
        int height = Double.valueOf(w - (w / Double.valueOf(2))).intValue();
        setMeasuredDimension(width, height);
    }
}
