/*
 * An EditText that shows a clear icon in its right compound-drawable slot while it holds text, and
 * empties itself when a touch is released over that icon. Each constructor calls init, which sizes
 * the icon, sets the first icon state and installs a touch listener and a text watcher. Both
 * listeners end in handleClearButton, which keeps the right drawable in step with the text.
 */
package com.evririo.android.mk.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evririo.android.mk.R;

public class EditTextWithDelete extends EditText {

    /**
     * Field initializers run after the superclass constructor returns but before init(), so the
     * drawable already exists when init sizes it.
     */
    private Drawable imgCloseButton = getResources().getDrawable(R.drawable.ic_close18);

    public EditTextWithDelete(Context context) {
        super(context);
        init();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    void init() {
        // setCompoundDrawables uses the bounds already on the drawable, so they must be set here
        // or the icon would draw at zero size.
        imgCloseButton.setBounds(0, 0, imgCloseButton.getIntrinsicWidth(), imgCloseButton.getIntrinsicHeight());
        handleClearButton();
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditTextWithDelete et = EditTextWithDelete.this;

                // Slot 2 is the right drawable; it is empty exactly when the text is empty, so
                // there is nothing to hit.
                if (et.getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // Hit test on the icon's strip at the right edge; for example width 400, right
                // padding 16 and icon width 36 means only x > 348 clears.
                if (event.getX() > et.getWidth() - et.getPaddingRight() - imgCloseButton.getIntrinsicWidth()) {
                    clear();
                    handleClearButton();
                }
                // Returning false lets the EditText still handle the touch normally (focus, cursor
                // placement).
                return false;
            }
        });
        this.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EditTextWithDelete.this.handleClearButton();

            }

            public void afterTextChanged(Editable arg0) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

    }

    public void clear() {
        this.setText("");
    }

    private void handleClearButton() {
        // Empty text removes only the right drawable; the left, top and bottom drawables are
        // passed back unchanged.
        if (this.getText().toString().equals("")) {
            this.setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1],
                    null,
                    getCompoundDrawables()[3]);
        } else {
            this.setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1],
                    imgCloseButton,
                    getCompoundDrawables()[3]);
        }
    }
}
