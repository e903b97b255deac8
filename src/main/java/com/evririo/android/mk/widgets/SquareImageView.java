/*
 * Makes an ImageView square by measuring it with the width constraint used for both dimensions.
 */
package com.evririo.android.mk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Custom View extending {@link android.widget.ImageView ImageView} that always has the same
 * height as width
 */
public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec means the height constraint from the parent is
        // ignored; for example, an exact 200px width measures as 200x200.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
