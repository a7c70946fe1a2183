package com.obvono.common.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvono.learningtools.R;

import unnamed.BitmapUtils;

/**
 * An {@link ImageView} subclass that renders an SVG, given by name or as raw data, into a bitmap and shows it. Without a size
 * from the attributes it renders at 32 x 32 until the view is sized.
 */
public class SvgImageView extends ImageView {

	////////////////////////////////
	///////////// members //////////
	////////////////////////////////

	public String svgName;
	public String rawSvgData;
	public int svgColor;
	public boolean colorSet = false;
	public boolean sizeSet = false;
	public int width;
	public int height;

	////////////////////////////////
	/////////// constructors ///////
	////////////////////////////////

	public SvgImageView(Context context) {
		super(context);

		// Without attributes there is no size, so the first render is 32 x 32 until onSizeChanged
		// supplies the real one.
		width = 32;
		height = 32;
		updateBitmap();
	}

	public SvgImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAttributes(context, attrs, 0);
		updateBitmap();
	}

	public SvgImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initAttributes(context, attrs, defStyle);
		updateBitmap();
	}

	////////////////////////////////
	////////// overrides ///////////
	////////////////////////////////

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// A size from attributes is fixed; otherwise the bitmap follows the view size and is
		// re-rendered only when that size changes.
		if (!sizeSet && (width != w || height != h)) {
			width = w;
			height = h;
			updateBitmap();
		}
	}

	////////////////////////////////
	////////// private methods /////
	////////////////////////////////

	/**
	 * Method that retrieves the attributes and sets the base state of the image view based on the attributes set.
	 */
	public final void initAttributes(Context context, AttributeSet attrs, int defStyle) {
		if (attrs != null) {
			TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SvgImageView, defStyle, 0);
			if (styledAttrs != null) {
				svgName = styledAttrs.getString(R.styleable.SvgImageView_svgFilename);
				rawSvgData = styledAttrs.getString(R.styleable.SvgImageView_svgStringData);
				// svgSize wins over svgWidth and svgHeight, and only svgSize or svgWidth mark the
				// size as fixed.
				int size = styledAttrs.getDimensionPixelSize(R.styleable.SvgImageView_svgSize, -1);
				if (size != -1) {
					sizeSet = true;
					width = size;
					height = size;
				}
				else {
					width = styledAttrs.getDimensionPixelSize(R.styleable.SvgImageView_svgWidth, -1);
					height = styledAttrs.getDimensionPixelSize(R.styleable.SvgImageView_svgHeight, -1);
					if (width != -1) {
						sizeSet = true;
					}
				}

				// With no width given, both sides fall back to 32, discarding any svgHeight; a width
				// without a height gives a square.
				if (width == -1) {
					width = 32;
					height = 32;
				}
				else if (height == -1) {
					height = width;
				}

				// hasValue tells an unset color from any given value; only colorSet makes svgColor
				// apply to rendering and to the placeholder.
				if (styledAttrs.hasValue(R.styleable.SvgImageView_svgColor)) {
					colorSet = true;
					svgColor = styledAttrs.getColor(R.styleable.SvgImageView_svgColor, -1);
				}
				styledAttrs.recycle();
			}
		}
	}

	/**
	 * Renders the SVG data or named SVG at the current size, or a placeholder rectangle, and shows the result.
	 */
	public final void updateBitmap() {
		Bitmap updated = null;

		// Raw data takes precedence over svgName; each setter clears the other source.
		if (rawSvgData != null) {
			if (colorSet) {
				updated = BitmapUtils.coloredBitmapFromSvgData(rawSvgData, svgColor, width, height);
			}
			else {
				updated = BitmapUtils.bitmapFromSvgData(rawSvgData, width, height);
			}
		}

		// if there is no bitmap and we are either in edit mode or have no svg then placeholder with a rectangle
		if (updated == null && (isInEditMode() || svgName == null)) {
			RectF frame = new RectF(0, 0, width, height);
			Paint paint = new Paint();
			paint.setColor(colorSet ? svgColor : Color.DKGRAY);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);

			updated = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(updated);
			canvas.drawRoundRect(frame, 8.0f, 8.0f, paint);
		}
		else if (updated == null) {
			// In edit mode a named SVG is never loaded; the placeholder shows instead.
			if (colorSet) {
				updated = BitmapUtils.coloredBitmapFromSvgFile(getContext(), svgColor, svgName, width, height);
			}
			else {
				updated = BitmapUtils.bitmapFromSvgFile(getContext(), svgName, width, height);
			}
		}

		// A failed render keeps whatever image was shown before.
		if (updated != null) {
			setImageDrawable(null);
			setImageBitmap(updated);
		}
	}

	////////////////////////////////
	/////// getters & setters //////
	////////////////////////////////

	public int getSvgColor() {
		return svgColor;
	}

	public String getSvgName() {
		return svgName;
	}

	public void setRawSvgData(String data) {
		this.rawSvgData = data;
		svgName = null;
		updateBitmap();
	}

	public void setSvgColor(int svgColor) {
		if (this.svgColor != svgColor || !colorSet) {
			colorSet = true;
			this.svgColor = svgColor;
			updateBitmap();
		}
	}

	public void setSvgName(String svgName) {
		this.svgName = svgName;
		rawSvgData = null;
		updateBitmap();
	}
}
