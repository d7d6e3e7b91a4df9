package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "cards" microapp call that deletes the card with the given token.
 */
public class WarplyDeleteCardRequest {

    private String token;

    public WarplyDeleteCardRequest() {
        token = "";
    }

    public WarplyDeleteCardRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public JSONObject toJson() {
        // Flat body, not nested under an outer key. A null token is omitted, and the default is
        // sent as "".
        JSONObject data = new JSONObject();
        try {
            data.putOpt("action", "delete_card");
            data.putOpt("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
