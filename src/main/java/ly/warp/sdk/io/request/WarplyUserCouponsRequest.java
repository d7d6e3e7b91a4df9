/*
 * Builds the body that lists the user's coupons in one language and derives a signature from it.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarplyProperty;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "coupon" microapp call that lists the user's coupons.
 */
public class WarplyUserCouponsRequest {

    private String language;

    public WarplyUserCouponsRequest() {
        // The device language is taken once at construction; call setLanguage to request another.
        language = WarplyProperty.getLanguage(Warply.getWarplyContext());
    }

    public WarplyUserCouponsRequest setLanguage(String language) {
        this.language = language;
        return this;
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("action", "user_coupons");
            // A null language passed to setLanguage makes putOpt drop this key.
            data.putOpt("language", language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Decimal form of the JSON text's hashCode. Equal actions and languages give equal values, and
     * the value may be negative.
     */
    public String getSignature() {
        return String.valueOf(toJson().toString().hashCode());
    }
}
