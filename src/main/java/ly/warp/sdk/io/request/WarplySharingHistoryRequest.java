package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "coupon" microapp call that lists the user's sharing history.
 */
public class WarplySharingHistoryRequest {

    public WarplySharingHistoryRequest() {
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("action", "sharing_history");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * This is a hash of the body text. The body has no inputs, so every instance gives the same
     * signature.
     */
    public String getSignature() {
        return String.valueOf(toJson().toString().hashCode());
    }
}
