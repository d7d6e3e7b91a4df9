/*
 * Collects a coupon code and an array of items through chained setters, and toJson nests them with
 * the action "submit_order" under the "consumer_data" key.
 */
package ly.warp.sdk.io.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "consumer_data" call that submits an order paid with a coupon.
 */
public class CosmoteSubmitOrderRequest {

    private String coupon;
    /**
     * Holds the caller's own array, so changes made to it after setItems and before toJson are
     * sent.
     */
    private JSONArray items;

    public CosmoteSubmitOrderRequest() {
        coupon = "";
        items = new JSONArray();
    }

    public CosmoteSubmitOrderRequest setCoupon(String coupon) {
        this.coupon = coupon;
        return this;
    }

    public CosmoteSubmitOrderRequest setItems(JSONArray items) {
        this.items = items;
        return this;
    }

    /**
     * The coupon defaults to an empty string and the items to an empty array, and both are sent
     * that way if no setter was called. A null value is omitted by putOpt.
     */
    public JSONObject toJson() {
        JSONObject body = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.putOpt("action", "submit_order");
            data.putOpt("coupon", coupon);
            data.putOpt("items", items);
            body.putOpt("consumer_data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
