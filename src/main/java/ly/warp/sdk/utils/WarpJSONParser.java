package ly.warp.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** Parses JSON text without throwing. */
public class WarpJSONParser {

    /** The object the text holds, or null for null or text that is not a JSON object. */
    public static JSONObject getJSONFromString(String text) {
        if (text == null) {
            return null;
        }
        // Text such as "" or "[1]" is not a JSON object, so it also gives null.
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
