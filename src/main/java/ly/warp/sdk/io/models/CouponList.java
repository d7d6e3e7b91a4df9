/*
 * Parses a reply's top-level "result" array into Coupon objects, skipping non-object entries, and
 * keeps the request signature given with it.
 */
package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Coupons (result), with the signature of their request. */
public class CouponList extends ArrayList<Coupon> {

    private String mRequestSignature;

    /**
     * Gives an empty list whose signature is the empty string, not null.
     */
    public CouponList() {
        mRequestSignature = "";
    }

    public CouponList(JSONObject reply, String requestSignature) {
        mRequestSignature = requestSignature;
        // A missing or non-array "result" leaves the list empty.
        JSONArray items = reply.optJSONArray("result");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    add(new Coupon(item));
                }
            }
        }
    }

    public String getRequestSignature() {
        return mRequestSignature;
    }
}
