/*
 * Walks context, mapp_shop_categories and result in a reply and keeps each object entry as a raw
 * JSONObject, in array order, together with the request signature.
 */
package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Shop categories (context.mapp_shop_categories.result), with the signature of their request. */
public class MerchantCategoriesList extends ArrayList<JSONObject> {

    private final String mRequestSignature;

    public MerchantCategoriesList(JSONObject reply, String requestSignature) {
        mRequestSignature = requestSignature;
        JSONObject context = reply.optJSONObject("context");
        JSONObject section = context != null ? context.optJSONObject("mapp_shop_categories") : null;
        // A level that is missing or of the wrong type gives null, so the list stays empty instead
        // of throwing.
        JSONArray items = section != null ? section.optJSONArray("result") : null;
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                // Non-object entries are dropped, so indexes here may not match the indexes in the
                // reply's array.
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
