package com.obvono.common.control;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.obvono.learningtools.R;

/**
 * Keeps its own tint list and applies the color for the current drawable state as a color filter
 * whenever that state changes.
 */
public class TintableImageView extends AppCompatImageView
{
	private ColorStateList tintList;

	public TintableImageView(Context context)
	{
		super(context);
	}

	public TintableImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initAttributes(context, attrs, /* defaults */ 0);
	}

	public TintableImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		initAttributes(context, attrs, defStyle);
	}

	private void initAttributes(Context context, AttributeSet attrs, int defStyle)
	{
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyle, 0);
		// Null when vt_tint is unset; the filter is then left alone. A tint applies at once and
		// again on each state change.
		tintList = array.getColorStateList(R.styleable.TintableImageView_vt_tint);
		array.recycle();
		if (tintList != null)
		{
			applyTintState();
		}
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();

		if (tintList != null && tintList.isStateful())
		{
			applyTintState();
		}
	}

	/**
	 * Sets the tint for this image view as a {@link ColorStateList}, and
	 * automatically applies it to the ImageView
	 *
	 * @param tint Tint to apply
	 */
	public void setColorFilter(ColorStateList tint)
	{
		// tint must not be null. A color of 0 is used when no state matches.
		tintList = tint;
		super.setColorFilter(tint.getColorForState(getDrawableState(), 0));
	}

	private void applyTintState()
	{
		// Calls the int overload, so tintList is kept.
		setColorFilter(tintList.getColorForState(getDrawableState(), /* defaultColor */ 0));
	}
}
