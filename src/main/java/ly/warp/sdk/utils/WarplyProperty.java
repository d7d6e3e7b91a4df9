package ly.warp.sdk.utils;

import android.content.Context;

import java.util.Locale;

/** The settings given at init, and the language requests are made in. */
public class WarplyProperty {

    public static String getAppUuid(Context context) {
        return WarpUtils.getPreferences(context).getString("app_uuid", "");
    }

    public static String getBaseUrl(Context context) {
        return WarpUtils.getPreferences(context).getString("base_url", "");
    }

    /** The device's language. */
    public static String getLanguage(Context context) {
        // Uses the default Locale and ignores the context. The result is a lowercase code such as
        // "en".
        return Locale.getDefault().getLanguage();
    }
}
