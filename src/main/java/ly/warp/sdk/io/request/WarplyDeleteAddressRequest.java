/*
 * Holds one address uuid and serialises it with the action "delete_address" under the
 * "consumer_data" key.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "consumer_data" call that deletes the address with the given uuid.
 */
public class WarplyDeleteAddressRequest {

    private String uuid;

    public WarplyDeleteAddressRequest() {
        uuid = "";
    }

    public WarplyDeleteAddressRequest setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    /**
     * The uuid defaults to an empty string, which is sent as it is. A uuid set to null is left out
     * by putOpt, so only the action remains.
     */
    public JSONObject toJson() {
        JSONObject body = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.putOpt("action", "delete_address");
            data.putOpt("uuid", uuid);
            body.putOpt("consumer_data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
