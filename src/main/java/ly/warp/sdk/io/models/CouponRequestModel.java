package ly.warp.sdk.io.models;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarplyProperty;

/** Gson request body asking for the consumer's coupons in the app's language. */
public class CouponRequestModel {

    private String action;
    private String language;

    public CouponRequestModel() {
        action = "user_coupons";
        // Language is read once here, so a later change needs a new instance.
        language = WarplyProperty.getLanguage(Warply.getWarplyContext());
    }
}
