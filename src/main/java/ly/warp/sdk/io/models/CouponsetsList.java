/*
 * Parses a reply's context.mapp_coupon array into Couponset objects, skipping non-object entries,
 * and stores the request signature beside them; unlike the shop and tag lists, no result level
 * sits between context and the array.
 */
package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Couponsets (context.mapp_coupon), with the signature of their request. */
public class CouponsetsList extends ArrayList<Couponset> {

    private String mRequestSignature;

    /**
     * Gives an empty list with an empty, non-null signature.
     */
    public CouponsetsList() {
        mRequestSignature = "";
    }

    public CouponsetsList(JSONObject reply, String requestSignature) {
        mRequestSignature = requestSignature;
        JSONObject context = reply.optJSONObject("context");
        // A missing context or a non-array mapp_coupon leaves the list empty.
        JSONArray items = context != null ? context.optJSONArray("mapp_coupon") : null;
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    add(new Couponset(item));
                }
            }
        }
    }

    public String getRequestSignature() {
        return mRequestSignature;
    }
}
