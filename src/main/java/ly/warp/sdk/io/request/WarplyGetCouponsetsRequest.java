/*
 * Builds the flat "retrieve_couponsets" body with a language and active and visible flags, and
 * hashes it into a signature.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarplyProperty;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "coupon" microapp call that retrieves the couponsets.
 */
public class WarplyGetCouponsetsRequest {

    private String language;
    private boolean active;
    private boolean visible;

    /**
     * Both flags default to true, so a request with no setters asks for active, visible couponsets
     * in the language read from WarplyProperty.
     */
    public WarplyGetCouponsetsRequest() {
        language = WarplyProperty.getLanguage(Warply.getWarplyContext());
        active = true;
        visible = true;
    }

    public WarplyGetCouponsetsRequest setLanguage(String language) {
        this.language = language;
        return this;
    }

    public WarplyGetCouponsetsRequest setActive(boolean active) {
        this.active = active;
        return this;
    }

    public WarplyGetCouponsetsRequest setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * The booleans are autoboxed by putOpt and sent as JSON true or false.
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("action", "retrieve_couponsets");
            data.putOpt("language", language);
            data.putOpt("active", active);
            data.putOpt("visible", visible);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Requests that differ only in a flag serialise differently, so they usually get different
     * signatures.
     */
    public String getSignature() {
        return String.valueOf(toJson().toString().hashCode());
    }
}
