/*
 * Parses a reply's context.mapp_shops.result array into Merchant objects, skipping non-object
 * entries, and keeps the request signature beside them.
 */
package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Merchants (context.mapp_shops.result), with the signature of their request. */
public class MerchantList extends ArrayList<Merchant> {

    /**
     * Only the two constructors set this field; no setter exists.
     */
    private String mRequestSignature;

    /**
     * Gives an empty list with an empty, non-null signature.
     */
    public MerchantList() {
        mRequestSignature = "";
    }

    public MerchantList(JSONObject reply, String requestSignature) {
        mRequestSignature = requestSignature;
        JSONObject context = reply.optJSONObject("context");
        JSONObject section = context != null ? context.optJSONObject("mapp_shops") : null;
        // A missing context, a missing mapp_shops or a non-array result leaves the list empty.
        JSONArray items = section != null ? section.optJSONArray("result") : null;
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    add(new Merchant(item));
                }
            }
        }
    }

    public String getRequestSignature() {
        return mRequestSignature;
    }
}
