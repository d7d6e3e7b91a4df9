/*
 * Holds one couponset uuid and serialises it into a flat object with the action "retrieve_coupon".
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "coupon" microapp call that gets a coupon from a couponset.
 */
public class WarplyRedeemCouponRequest {

    private String couponsetUuid;

    public WarplyRedeemCouponRequest() {
        couponsetUuid = "";
    }

    public WarplyRedeemCouponRequest setCouponsetUuid(String couponsetUuid) {
        this.couponsetUuid = couponsetUuid;
        return this;
    }

    /**
     * The uuid defaults to an empty string, which is sent. A null uuid is skipped by putOpt,
     * leaving only the action.
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("action", "retrieve_coupon");
            data.putOpt("couponset_uuid", couponsetUuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
