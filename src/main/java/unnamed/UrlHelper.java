package unnamed;

import android.net.Uri;

/**
 * Web addresses: an address named in the code keeps its path but is moved to the server that
 * NetworkSettings points at.
 */
public final class UrlHelper {
    private UrlHelper() { }

    public static String getBaseUrl(String url) {
        Uri base = Uri.parse(NetworkSettings.getBaseUrl());
        return Uri.parse(url).buildUpon().scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority())
                .build().toString();
    }
}
