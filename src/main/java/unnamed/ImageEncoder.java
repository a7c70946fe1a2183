package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Puts images into HTML as data URIs, so a page loaded from a string needs no files.
 */
public final class ImageEncoder {
    private ImageEncoder() { }

    /** An img tag with the PNG asset inline and the extra attributes, or "" when it can't be read. */
    public static String encodeAsset(Context context, String assetName, String attributes) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return String.format("<img src=\"data:image/png;base64,%s\" %s/>",
                    Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP), attributes == null ? "" : attributes);
        } catch (IOException e) {
            Log2.warn("asset %s: %s", assetName, e.getMessage());
            return "";
        }
    }

    /** The bitmap as base64 PNG, or null without one. */
    public static String encodeBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
