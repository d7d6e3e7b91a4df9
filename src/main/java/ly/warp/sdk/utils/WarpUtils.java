/*
 * Static helpers over one private preferences file. Setters write with apply, getters return
 * defaults when a key is absent, and produceSignature hashes text with SHA-256.
 */
package ly.warp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Logging, the signature, and the settings and user flags kept in the library's preferences. */
public class WarpUtils {

    private static final String TAG = "WarplySDK";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static SharedPreferences getPreferences(Context context) {
        // Every preference helper here goes through this one file, so a key written by one helper
        // is visible to the others.
        return context.getSharedPreferences("warply_preferences", Context.MODE_PRIVATE);
    }

    public static void setUserNonTelco(Context context, boolean nonTelco) {
        // apply updates the in-memory value at once and writes to disk later, so a getter called
        // right after sees the new value.
        getPreferences(context).edit().putBoolean("user_non_telco", nonTelco).apply();
    }

    public static boolean getUserNonTelco(Context context) {
        // Returns false when the flag was never set.
        return getPreferences(context).getBoolean("user_non_telco", false);
    }

    public static void setUserTag(Context context, String tag) {
        getPreferences(context).edit().putString("user_tag", tag).apply();
    }

    public static String getUserTag(Context context) {
        // Returns "" when unset, so callers never get null; after logout the tag reads as "".
        return getPreferences(context).getString("user_tag", "");
    }

    public static String getApiKey(Context context) {
        return getPreferences(context).getString("api_key", "");
    }

    public static String getWebId(Context context) {
        return getPreferences(context).getString("web_id", "");
    }

    /** SHA-256 of the text, as lowercase hex. */
    public static String produceSignature(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // The text must be non-null, or getBytes throws. Hashing UTF-8 bytes gives the same
            // result on every device.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps each byte's leading zero and prints a negative byte as two digits, so
                // a byte of 10 becomes 0a, -1 becomes ff, and the result is always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen. It is
            // rethrown unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
