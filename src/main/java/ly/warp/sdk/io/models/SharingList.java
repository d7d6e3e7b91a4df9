/*
 * Keeps each object in a reply's top-level "result" array as a raw JSONObject, without parsing it
 * into a model, and stores the request signature beside the list.
 */
package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Coupon sharing history (result), with the signature of their request. */
public class SharingList extends ArrayList<JSONObject> {

    private final String mRequestSignature;

    public SharingList(JSONObject reply, String requestSignature) {
        mRequestSignature = requestSignature;
        JSONArray items = reply.optJSONArray("result");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                // Non-object entries are skipped, and a missing "result" gives an empty list.
                if (item != null) {
                    add(item);
                }
            }
        }
    }

    public String getRequestSignature() {
        return mRequestSignature;
    }
}
