/*
 * Produces a stateless body with the action "get_address" under the "consumer_data" key, and a
 * signature derived from it.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "consumer_data" call that lists the user's addresses.
 */
public class WarplyGetAddressRequest {

    public WarplyGetAddressRequest() {
    }

    public JSONObject toJson() {
        JSONObject body = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.putOpt("action", "get_address");
            body.putOpt("consumer_data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * The body is constant, so every instance returns the same decimal hash of its JSON text.
     */
    public String getSignature() {
        return String.valueOf(toJson().toString().hashCode());
    }
}
