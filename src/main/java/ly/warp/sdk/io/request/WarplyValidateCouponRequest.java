/*
 * Wraps one coupon code into the body that asks the server to validate it.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "coupon" microapp call that validates a coupon.
 */
public class WarplyValidateCouponRequest {

    private String coupon;

    public WarplyValidateCouponRequest() {
        // Defaults to "", so a request built without setCoupon still carries an empty coupon key.
        coupon = "";
    }

    public WarplyValidateCouponRequest setCoupon(String coupon) {
        this.coupon = coupon;
        return this;
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            // The fixed action tells the server which coupon operation this body is for.
            data.putOpt("action", "validate_coupon");
            data.putOpt("coupon", coupon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
