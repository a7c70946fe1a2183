package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Colour resources as CSS colours for the app's HTML pages.
 */
public final class ThemeColors {
    private ThemeColors() { }

    public static String getHex(Context context, int colorRes) {
        return String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(context, colorRes));
    }
}
