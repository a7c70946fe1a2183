package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Loads images from URLs into image views. A view shows only the image it asked for last, so a
 * recycled list row never gets an earlier row's image.
 */
@Singleton
public class ImageLoader {
    /** Hears the drawable once it is shown, or that none came (the placeholder stays). */
    public interface Callback {
        void onSuccess(Object drawable);

        void onError(Drawable errorDrawable);
    }

    private final Context context;

    @Inject
    public ImageLoader(Context context) {
        this.context = context;
    }

    public void loadImageResource(ImageView view, int drawableRes) {
        view.setTag(null);
        view.setImageResource(drawableRes);
    }

    public void loadImage(ImageView view, String url) {
        loadImage(view, url, null, null);
    }

    /** The placeholder shows until the image arrives. */
    public void loadImage(final ImageView view, String url, Drawable placeholder, final Callback callback) {
        if (placeholder != null) view.setImageDrawable(placeholder);
        load(view, url, 0, callback);
    }

    /** errorRes shows until the image arrives, and stays when there is none. */
    public void loadRoundedImage(ImageView view, String url, int errorRes, int radius, int margin) {
        view.setPadding(margin, margin, margin, margin);
        view.setImageResource(errorRes);
        if (url == null || url.isEmpty()) return;
        load(view, url, radius, null);
    }

    private void load(final ImageView view, final String url, final int radius, final Callback callback) {
        view.setTag(url);
        VolleyTokenManager.getInstance().getRequestQueue().add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (!url.equals(view.getTag())) return;
                Drawable drawable;
                if (radius > 0) {
                    RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                    rounded.setCornerRadius(radius);
                    drawable = rounded;
                } else {
                    drawable = new BitmapDrawable(context.getResources(), bitmap);
                }
                view.setImageDrawable(drawable);
                if (callback != null) callback.onSuccess(drawable);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log2.warn("Unable to load image %s: %s", url, error);
                if (callback != null && url.equals(view.getTag())) callback.onError(view.getDrawable());
            }
        }));
    }
}
