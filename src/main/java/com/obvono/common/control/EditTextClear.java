/*
 * A text field that shows a clear icon in its right compound drawable slot while it holds text,
 * and a same-sized placeholder while empty. A text watcher refreshes the icon on every change, and
 * a touch listener empties the field when a finger lifts over the icon area.
 */
package com.obvono.common.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.obvono.learningtools.R;

public class EditTextClear extends EditText {

	public Drawable clearIcon;
	public Drawable emptyIcon;

	public EditTextClear(Context context) {
		super(context);
		initialize();
	}

	public EditTextClear(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}


	public EditTextClear(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	@SuppressLint({ "ClickableViewAccessibility" })
	public void initialize() {

        // Icons are loaded only at run time; in the layout editor both stay null and the right
        // slot is left empty.
        if (!isInEditMode()) {

            //Icon size
            clearIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_clear_text);
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

            emptyIcon = ContextCompat.getDrawable(getContext(), R.drawable.empty_pixel);
            // The placeholder takes the clear icon's bounds, so the text area keeps the same width
            // whether or not the icon shows.
            emptyIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        }
		
		updateClearIcon();
		
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditText editText = EditTextClear.this;
				
				if(editText.getCompoundDrawables()[2] != null) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// The hit area spans from the icon's left edge to the view's right edge,
						// padding included; with width 600, padding 20 and icon 48, any x above
						// 532 clears.
						if (event.getX() > editText.getWidth() - editText.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
							editText.setText("");
							updateClearIcon();
						}
					}
				}
				// Returning false lets normal EditText touch handling, such as cursor placement
				// and focus, still run.
				return false;
			}
		});
		

		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateClearIcon();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	public void updateClearIcon() {
		if(getText().toString().length() == 0) {
			setCompoundDrawables(getCompoundDrawables()[0],	getCompoundDrawables()[1], emptyIcon, getCompoundDrawables()[3]);
		} else {
			setCompoundDrawables(getCompoundDrawables()[0],	getCompoundDrawables()[1], clearIcon, getCompoundDrawables()[3]);
		}				
	}

	
}
