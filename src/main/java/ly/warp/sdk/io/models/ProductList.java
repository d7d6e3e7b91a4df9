/*
 * Walks context, mapp_products and result in a reply and keeps each object entry as a raw
 * JSONObject, in array order, with the given request signature.
 */
package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Products (context.mapp_products.result), with the signature of their request. */
public class ProductList extends ArrayList<JSONObject> {

    private final String mRequestSignature;

    public ProductList(JSONObject reply, String requestSignature) {
        mRequestSignature = requestSignature;
        JSONObject context = reply.optJSONObject("context");
        JSONObject section = context != null ? context.optJSONObject("mapp_products") : null;
        // Each missing or wrongly typed level turns into null here, so the list ends up empty
        // instead of throwing.
        JSONArray items = section != null ? section.optJSONArray("result") : null;
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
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
