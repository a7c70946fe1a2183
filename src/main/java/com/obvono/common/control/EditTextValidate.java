/*
 * A text field that shows a status icon in its right compound drawable slot: a neutral icon until
 * the text first changes, then a valid or invalid icon chosen by isValid, which checks email,
 * optional email, phone format or length limits. Icon colors and rules come from styled attributes
 * in readAttributes or from the setters, each of which refreshes the icon except setToolTip.
 * Tapping the icon area shows the tooltip text as a toast below the field when a tooltip is set.
 */
package com.obvono.common.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.obvono.learningtools.R;

import unnamed.AlertHelper;
import unnamed.BitmapUtils;
import unnamed.SpanFormatter;

public class EditTextValidate extends AppCompatEditText {

	public Drawable validIcon;
	public Drawable invalidIcon;
	public Drawable noneIcon;
	
	/**
	 * Stays false until the first text change, so a fresh field shows the neutral icon instead of
	 * an invalid one.
	 */
	public boolean showStatus = false;

	public boolean validatePhone = false;

	public boolean validateEmail = false;

	public boolean validateEmailOptional = false;

	/**
	 * -1 disables the matching length check.
	 */
	public int minLength = -1;
	public int maxLength = -1;

	public String toolTip;

	public int getMaxLength() {
		return maxLength;
	}

	public int getMinLength() {
		return minLength;
	}

	public String getToolTip() {
		return toolTip;
	}

	public void setCheckEmail(boolean checkEmail) {
		validateEmail = checkEmail;
		updateIcon();
	}
	
	public void setCheckPhone(boolean checkPhone) {
		validatePhone = checkPhone;
		updateIcon();
	}
	
	/**
	 * Recolors at the current icon height; does nothing when the icon was never loaded, as in the
	 * layout editor.
	 */
	public void setInvalidImageFilterColor(int color) {
		if(invalidIcon != null) {
			int size = invalidIcon.getIntrinsicHeight();
			invalidIcon = BitmapUtils.getColoredSvgDrawable(getContext(), color, "status_bad.svg", size);
			
			updateIcon();
		}
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		updateIcon();
	}
	
	public void setMinLength(int minLength) {
		this.minLength = minLength;
		updateIcon();
	}
	
	public void setShowStatus(boolean showStatus) {
		this.showStatus = showStatus;
		updateIcon();
	}
	
	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	public void setValidImageFilterColor(int color) {
		if(validIcon != null) {
			int size = validIcon.getIntrinsicHeight();
			validIcon = BitmapUtils.getColoredSvgDrawable(getContext(), color, "status_good.svg", size);
			
			updateIcon();
		}
	}

	public EditTextValidate(Context context) {
		super(context);
		readAttributes(context, null, 0);
	}

	public EditTextValidate(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs, 0);
	}

	public EditTextValidate(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs, defStyle);
	}

	public void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		//Icon size
		int size = 0;

		if (!isInEditMode()) {

			// The view has not been laid out yet, so it measures itself with a 999 pixel limit to
			// learn its height; the icon size is that height less 16 dp, so a 96 pixel height
			// where 16 dp is 32 pixels gives 64 pixel icons.
			this.measure(MeasureSpec.makeMeasureSpec(999, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(999, MeasureSpec.AT_MOST));
			int height = this.getMeasuredHeight();
			size = height - (int) AlertHelper.dpToPx(this.getContext(), 16f);

			/*
			 * Retrieve the values from the TypedArray and store into fields of this class.
			 */
			if (attrs != null) {
				TypedArray array = context.getTheme().obtainStyledAttributes(
					attrs, R.styleable.EditTextValidate, defStyle, 0);

				if (array != null) {
					// Colored icons are built only when a color attribute is present; otherwise
					// the plain SVGs are loaded further down.
					if(array.hasValue(R.styleable.EditTextValidate_validIconColor)){
						int color = array.getColor(R.styleable.EditTextValidate_validIconColor, 0);
						validIcon = BitmapUtils.getColoredSvgDrawable(getContext(), color, "status_good.svg", size);
					}

					if(array.hasValue(R.styleable.EditTextValidate_invalidIconColor)){
						int color = array.getColor(R.styleable.EditTextValidate_invalidIconColor, 0);
						invalidIcon = BitmapUtils.getColoredSvgDrawable(getContext(), color, "status_bad.svg", size);
					}

					validateEmail = array.getBoolean(R.styleable.EditTextValidate_validateEmail, false);

					validatePhone = array.getBoolean(R.styleable.EditTextValidate_validatePhone, false);

					validateEmailOptional = array.getBoolean(R.styleable.EditTextValidate_validateEmailOptional, false);

					minLength = array.getInt(R.styleable.EditTextValidate_validateMinLength, -1);
					maxLength = array.getInt(R.styleable.EditTextValidate_validateMaxLength, -1);
					array.recycle();
				}
			}

			noneIcon = BitmapUtils.getSvgDrawable(getContext(), "status_none.svg", size);

			if(validIcon == null) {
				validIcon = BitmapUtils.getSvgDrawable(getContext(), "status_good.svg", size);
			}

			if(invalidIcon == null) {
				invalidIcon = BitmapUtils.getSvgDrawable(getContext(), "status_bad.svg", size);
			}
		}
		
		updateIcon();
		
		setOnTouchListener(new OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// With no tooltip the touch passes through untouched.
				if(toolTip != null) {
					EditText textView = EditTextValidate.this;
				
					if(textView.getCompoundDrawables()[2] != null) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// Uses the valid icon's width for the hit area, whichever icon is
							// shown.
							if (event.getX() > textView.getWidth() - textView.getPaddingRight() - validIcon.getIntrinsicWidth()) {
								//show the tooltip
						        int pos[] = new int[2];
						     
						        pos[0] = getLeft();
						        // getLeft and getTop are in the parent's coordinates, so the toast
						        // offset is the field's left edge and bottom edge within its
						        // parent.
						        pos[1] = getTop() + getHeight();

						        
						        Toast toast = Toast.makeText(getContext(), toolTip, Toast.LENGTH_SHORT);
						        toast.setGravity(Gravity.TOP | Gravity.LEFT, pos[0], pos[1]);
						        toast.show();						        
							}
						}
					}
				}					
				// Returning false keeps normal EditText touch handling running after the tooltip.
				return false;
			}
		});
		
		
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit, including setText from code, turns status display on; only
				// setShowStatus(false) turns it back off.
				showStatus = true;
				updateIcon();
			}


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	public boolean isValid() {

		String text = getText().toString().trim();

		// The checks are exclusive and ordered: email, optional email and phone each return before
		// the length limits are looked at.
		if (validateEmail) {
			return Patterns.EMAIL_ADDRESS.matcher(text).matches();
		}
		
		if (validateEmailOptional) {
			// An empty optional email counts as valid; any other text must match the email
			// pattern.
			return SpanFormatter.isNullOrEmpty(text) || Patterns.EMAIL_ADDRESS.matcher(text).matches();
		}
		
		if (validatePhone) {

			// Accepts a trimmed 14-character text with parentheses at 0 and 4 or dashes at 5 and
			// 9, so "(123) 456-7890" passes while "123-4567" fails on length.
			if(text.length() == 14) {
				if((text.charAt(0) == '(' 
					&& text.charAt(4) == ')') || (text.charAt(5) == '-' && text.charAt(9) == '-')) {
					return true;
				} else {
					return false;
				}
			}
			return false;
		} else {
			// Lengths are counted on the trimmed text, so surrounding spaces don't count toward
			// the minimum.
			if(minLength != -1 && text.length() < minLength) {
				return false;
			}
		
			if(maxLength != -1 && text.length() > maxLength) {
				return false;
			}
		}
		
		return true;
	}
	
	public void updateIcon() {
		// Slots 0, 1 and 3 are passed back unchanged, so only the right drawable is replaced.
		if(showStatus)
			setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
				isValid() ? validIcon : invalidIcon, getCompoundDrawables()[3]);
		else
			setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
				noneIcon, getCompoundDrawables()[3]);

	}
}
