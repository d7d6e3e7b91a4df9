/*
 * Produces a fixed, stateless body with the action "get_details" under the "pacing" key, plus a
 * signature derived from it.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "pacing" call that gets the step goal details.
 */
public class PacingDetailsRequest {

    public PacingDetailsRequest() {
    }

    public JSONObject toJson() {
        JSONObject body = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.putOpt("action", "get_details");
            body.putOpt("pacing", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Hashes the JSON text with String.hashCode and returns it as a decimal string. The body never
     * varies, so every instance yields the same value.
     */
    public String getSignature() {
        return String.valueOf(toJson().toString().hashCode());
    }
}
