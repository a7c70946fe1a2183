/*
 * Shows a row of count rating icons, fills the first rating of them, and lets a tap or an
 * accessibility click change the rating. init reads styled attributes for icon files, colours,
 * size, gap, count, starting rating, minimum and editability. It then sets up the paints and an
 * ExploreByTouchHelper that exposes each icon as a virtual view. onDraw loads both bitmaps lazily
 * from SVG files and falls back to rounded squares in the paint colours when a bitmap is null.
 * indexAtX maps an x position to an icon index and is shared by touch handling and the
 * accessibility helper.
 */
package com.obvono.common.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.obvono.learningtools.R;

import java.util.List;

import unnamed.AlertHelper;
import unnamed.BitmapUtils;

public class RatingView extends View {

    public interface ChangedListener {

        /**
         * <p>
         * Notified by the RatingView when the rating has been
         * changed by touch.
         * </p>
         *
         * @param value The new rating.
         */
        void onRatingChanged(RatingView object, int value);
    }

    /**
     * Called only from onTouchEvent after a touch sets the rating; setCurrentRating and
     * accessibility clicks do not call it.
     */
    public ChangedListener changedListener;

    public int count = 5;
    public int ratingSize;
    public int gap;
    public int minRating = 0;
    /**
     * The starting rating; init copies it into rating after reading the attributes.
     */
    public int ratingValue = 5;
    /**
     * The number of filled icons: icon i is filled when i < rating.
     */
    public int rating = 3;
    public boolean editable = true;

    public String filledSvgFileName;
    public String emptySvgFileName;

    /**
     * The height seen by the last draw; -1 forces top to be computed on the first draw.
     */
    public int lastHeight = -1;
    public int emptyColor;
    public int filledColor;

    /**
     * The vertical offset that centres the icons, shared by onDraw and the accessibility bounds.
     */
    public int top = 0;
    /**
     * The icon index under the finger at ACTION_DOWN, or -1 when none is pressed.
     */
    public int pressedIndex = -1;
    public Bitmap emptyBitmap, filledBitmap;

    public RatingAccessibilityHelper accessibilityHelper;

    public final Paint emptyPaint = new Paint();
    public final Paint filledPaint = new Paint();
    public final RectF rect = new RectF();

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RatingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public int getCurrentRating() {
        return rating;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both bitmaps are built at first draw, but not in the editor preview, each ratingSize
        // square; only emptyBitmap is checked, so a null result leads to another attempt on the
        // next draw.
        if (emptyBitmap == null && !isInEditMode()) {
            emptyBitmap = BitmapUtils.coloredBitmapFromSvgFile(getContext(), emptyColor, emptySvgFileName, ratingSize, ratingSize);
            filledBitmap = BitmapUtils.coloredBitmapFromSvgFile(getContext(), filledColor, filledSvgFileName, ratingSize, ratingSize);
        }

        // A height change moves the icons, so top is recomputed and the helper's virtual view
        // bounds are refreshed; with height 48 and ratingSize 32, top is 8.
        if (lastHeight != getHeight()) {
            lastHeight = getHeight();
            top = (lastHeight - ratingSize) / 2;
            if (accessibilityHelper != null)
                accessibilityHelper.invalidateRoot();
        }

        int offset = 0;

        for (int i = 0; i < count; i++) {
            boolean filled = i < rating;

            final Bitmap bitmap = filled ? filledBitmap : emptyBitmap;

            // Without a bitmap, as in the editor preview, the icon is a rounded square in the
            // empty or filled colour.
            if (bitmap == null) {
                rect.set(offset, top, offset + ratingSize, top + ratingSize);
                canvas.drawRoundRect(rect, 8, 8, filled ? filledPaint : emptyPaint);
            }
            else
                canvas.drawBitmap(bitmap, offset, top, null);

            // Icons advance by ratingSize plus gap, the same stride indexAtX divides by.
            offset += ratingSize + gap;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // count icons and count - 1 gaps: 5 icons of 64 px with 8 px gaps give 352 px.
        int desiredWidth = count * ratingSize + (count - 1) * gap;
        int desiredHeight = ratingSize;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            desiredWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            desiredWidth = Math.min(desiredWidth, widthSize);
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            desiredHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            desiredHeight = Math.min(desiredHeight, heightSize);
        }

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        // Hover events go to the helper first, so touch exploration can focus single icons.
        return accessibilityHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A read-only view still consumes the touch, so its parent does not handle it.
        if (!editable)
            return true;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedIndex = indexAtX((int)event.getX());
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = indexAtX((int)event.getX());

            // The rating changes only when down and up land on the same icon and the new rating is
            // at least minRating; lifting on index 2 sets the rating to 3.
            if (index == pressedIndex && index != -1 && index + 1 >= minRating) {
                rating = index + 1;

                if (changedListener != null)
                    changedListener.onRatingChanged(this, rating);
            }

            // pressedIndex is reset after every up, even when the rating stays the same.
            pressedIndex = -1;
            invalidate();
        }

        return true;
    }

    public void setChangedListener(ChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    public void setCurrentRating(int rating) {
        // Values below minRating or above count are ignored; unlike touch, no listener is
        // notified.
        if (rating < minRating || rating > count)
            return;

        this.rating = rating;
        invalidate();
    }

    public final void init(Context context, AttributeSet attrs, int defStyle) {
        // The helper is created before any attribute is read, so dispatchHoverEvent always has
        // one.
        accessibilityHelper = new RatingAccessibilityHelper(this);
        ViewCompat.setAccessibilityDelegate(this, accessibilityHelper);

        // Defaults of 32 dp icons and 4 dp gaps, replaced by the attributes when they are given.
        ratingSize = (int)AlertHelper.dpToPx(getContext(), 32);
        gap = (int)AlertHelper.dpToPx(getContext(), 4);

        // Load attributes
        if (attrs != null) {
            final TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.RatingView, defStyle, 0);

            if (a != null) {
                emptySvgFileName = a.getString(R.styleable.RatingView_emptySvgFileName);
                filledSvgFileName = a.getString(R.styleable.RatingView_filledSvgFilename);
                // Without the colour attributes both icons are green.
                emptyColor = a.getColor(R.styleable.RatingView_emptySvgColor, Color.GREEN);
                filledColor = a.getColor(R.styleable.RatingView_filledSvgColor, Color.GREEN);
                ratingSize = a.getDimensionPixelSize(R.styleable.RatingView_ratingSvgSize, ratingSize);
                gap = a.getDimensionPixelOffset(R.styleable.RatingView_ratingSvgGap, gap);
                count = a.getInt(R.styleable.RatingView_ratingCount, count);
                ratingValue = a.getInt(R.styleable.RatingView_ratingValue, ratingValue);
                minRating = a.getInt(R.styleable.RatingView_minRating, minRating);
                // Editable defaults to true when the attribute is absent.
                editable = a.getBoolean(R.styleable.RatingView_ratingEditable, true);

                // The TypedArray is recycled only after every attribute has been read.
                a.recycle();
            }
        }

        // The starting rating comes from ratingValue, default 5, and is not checked against
        // minRating or count here.
        rating = ratingValue;

        // These paints only draw the fallback squares.
        emptyPaint.setAntiAlias(true);
        emptyPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(emptyColor);

        filledPaint.setAntiAlias(true);
        filledPaint.setStyle(Paint.Style.FILL);
        filledPaint.setColor(filledColor);
    }

    public final int indexAtX(int x) {

        // Each icon owns a slot of ratingSize + gap, including the gap after it, so a tap in a gap
        // counts for the icon on its left; with 32 px icons and 4 px gaps, x = 80 gives 80 / 36 =
        // 2.
        int index = x / (ratingSize + gap);

        return index < 0 || index >= count ? -1 : index;
    }

    public class RatingAccessibilityHelper extends ExploreByTouchHelper {

        public RatingAccessibilityHelper(View view) {
            super(view);
        }

        // virtual view ids are the star index offset by 100
        @Override
        public int getVirtualViewAt(float x, float y) {
            int index = indexAtX((int)x);

            // Virtual view ids are 100 plus the icon index. Points outside every icon return INVALID_ID.
            return index == -1 ? INVALID_ID : index + 100;
        }

        @Override
        public void getVisibleVirtualViews(List<Integer> list) {
            // Every icon is reported as visible, with ids from 100 to count + 99.
            for (int i = 0; i < count; i++)
                list.add(i + 100);
        }

        @Override
        public void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {

            // Ids outside the icon range are ignored, leaving the event unchanged.
            int index = virtualViewId - 100;

            if (index < 0 || index >= count)
                return;

            // The description is the cd_rating string formatted with the 1-based icon number.
            event.setContentDescription(getContext().getString(R.string.cd_rating, index + 1));
        }

        @Override
        public void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {

            int index = virtualViewId - 100;

            if (index < 0 || index >= count)
                return;

            String desc = getContext().getString(R.string.cd_rating, index + 1);

            node.setContentDescription(desc);
            node.setText(desc);
            node.setClassName(String.class.getName());

            // The bounds use the same stride as onDraw; index 2 with 32 px icons and 4 px gaps
            // starts at 72.
            int left = index * ratingSize + index * gap;
            node.setBoundsInParent(new Rect(
                    left, top,
                    left + ratingSize,
                    top + ratingSize));
        }

        @Override
        public boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
            // A click on an editable view sets the rating to index + 1 within minRating..count,
            // and the listener is not notified.
            if (action != AccessibilityNodeInfo.ACTION_CLICK)
                return false;

            int index = virtualViewId - 100;

            // Returning false for a non-editable view or an out-of-range icon leaves the click
            // unhandled.
            if (!editable || index + 1 < minRating || index >= count)
                return false;

            setCurrentRating(index + 1);
            return true;
        }
    }
}
