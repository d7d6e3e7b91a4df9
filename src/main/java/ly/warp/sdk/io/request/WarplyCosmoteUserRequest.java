package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat body of the "cosuser" endpoint call that gets tokens for a user id.
 */
public class WarplyCosmoteUserRequest {

    private String guid;

    public WarplyCosmoteUserRequest() {
        guid = "";
    }

    public WarplyCosmoteUserRequest setGuid(String guid) {
        this.guid = guid;
        return this;
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            // The guid is the only key. Setting it to null yields an empty object, while the
            // default sends an empty string.
            data.putOpt("guid", guid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
