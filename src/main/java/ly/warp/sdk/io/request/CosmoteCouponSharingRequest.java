/*
 * Builds the share request body with chained setters. toJson then wraps action, coupon and
 * receiver in an object under the "coupon" key, giving
 * {"coupon":{"action":"share_coupon","coupon":...,"receiver":...}}.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "coupon" section call that shares a coupon with a receiver.
 */
public class CosmoteCouponSharingRequest {

    private String coupon;
    private String receiver;

    /**
     * Both values start as empty strings, so a field that is never set is still sent, as "".
     */
    public CosmoteCouponSharingRequest() {
        coupon = "";
        receiver = "";
    }

    public CosmoteCouponSharingRequest setCoupon(String coupon) {
        this.coupon = coupon;
        return this;
    }

    public CosmoteCouponSharingRequest setReceiver(String receiver) {
        this.receiver = receiver;
        return this;
    }

    public JSONObject toJson() {
        JSONObject body = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.putOpt("action", "share_coupon");
            // putOpt skips null values, so passing null to a setter drops that key from the body.
            data.putOpt("coupon", coupon);
            data.putOpt("receiver", receiver);
            body.putOpt("coupon", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
