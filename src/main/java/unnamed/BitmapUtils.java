/*
 * Each public method runs one pipeline: it parses the SVG from an asset or a string, renders it
 * into a new bitmap of the asked size, optionally tints that bitmap, and wraps it as a drawable. A
 * null at any step passes through to the end, so callers need to check only the final result.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * Renders the app's SVG assets (looked up by file name under assets/) and SVG text to bitmaps
 * and drawables, optionally in one colour. Each method answers null when the SVG can't be
 * read or the size is not positive.
 */
public final class BitmapUtils {
    private BitmapUtils() { }

    /**
     * Square: the width and the height are both sizePx.
     */
    public static Drawable getSvgDrawable(Context context, String assetName, int sizePx) {
        return toDrawable(context, bitmapFromSvgFile(context, assetName, sizePx, sizePx));
    }

    public static Drawable getColoredSvgDrawable(Context context, int color, String assetName, int sizePx) {
        return toDrawable(context, coloredBitmapFromSvgFile(context, color, assetName, sizePx, sizePx));
    }

    public static Bitmap bitmapFromSvgFile(Context context, String assetName, int width, int height) {
        if (assetName == null) return null;
        try {
            return render(SVG.getFromAsset(context.getAssets(), assetName), width, height);
        } catch (Exception e) {
            Log2.warn("Unable to load svg %s: %s", assetName, e.getMessage());
            return null;
        }
    }

    public static Bitmap coloredBitmapFromSvgFile(Context context, int color, String assetName, int width, int height) {
        return tint(bitmapFromSvgFile(context, assetName, width, height), color);
    }

    public static Bitmap bitmapFromSvgData(String svgData, int width, int height) {
        if (svgData == null) return null;
        try {
            return render(SVG.getFromString(svgData), width, height);
        } catch (Exception e) {
            Log2.warn("Unable to parse svg data: %s", e.getMessage());
            return null;
        }
    }

    public static Bitmap coloredBitmapFromSvgData(String svgData, int color, int width, int height) {
        return tint(bitmapFromSvgData(svgData, width, height), color);
    }

    private static Bitmap render(SVG svg, int width, int height) throws SVGParseException {
        if (width <= 0 || height <= 0) return null;
        // Without a viewBox, the 100% sizes below leave nothing to scale from, so one is made from
        // the SVG's own size. A width of 24 and a height of 24 become the box 0 0 24 24, which
        // then renders into a 48 by 48 bitmap at twice the size.
        if (svg.getDocumentViewBox() == null && svg.getDocumentWidth() > 0 && svg.getDocumentHeight() > 0) {
            svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
        }
        // drawn at the size asked for, not at the SVG's own width and height (the aspect ratio stays)
        svg.setDocumentWidth("100%");
        svg.setDocumentHeight("100%");
        // A new ARGB_8888 bitmap starts fully transparent, so the parts the SVG leaves empty stay
        // see-through.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        svg.renderToCanvas(new Canvas(bitmap), new RectF(0, 0, width, height));
        return bitmap;
    }

    private static Bitmap tint(Bitmap source, int color) {
        if (source == null) return null;
        // The tint is drawn into a new bitmap; the source is not changed.
        Bitmap tinted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps each source pixel's alpha and replaces its colour, so a half-transparent
        // edge pixel becomes the colour at half alpha, and shapes keep their smooth edges.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(source, 0, 0, paint);
        return tinted;
    }

    private static Drawable toDrawable(Context context, Bitmap bitmap) {
        if (bitmap == null) return null;
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // The bounds are set here so the drawable works where nothing sets them, such as
        // TextView.setCompoundDrawables.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return drawable;
    }
}
