/*
 * Produces a fixed body with the action "get_profile" nested under "consumer_data". It holds no
 * state, so every instance serialises the same way.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "consumer_data" call that gets the user's profile.
 */
public class WarplyConsumerRequest {

    public WarplyConsumerRequest() {
    }

    public JSONObject toJson() {
        JSONObject body = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.putOpt("action", "get_profile");
            body.putOpt("consumer_data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
