package ly.warp.sdk.io.models;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarplyProperty;

/** Gson request body asking for the active, visible couponsets in the app's language. */
public class CouponsetRequestModel {

    private String action;
    private boolean active;
    private boolean visible;
    private String language;

    /**
     * Asks only for couponsets that are both active and visible. Language is read once, here.
     */
    public CouponsetRequestModel() {
        action = "retrieve_couponsets";
        active = true;
        visible = true;
        language = WarplyProperty.getLanguage(Warply.getWarplyContext());
    }
}
