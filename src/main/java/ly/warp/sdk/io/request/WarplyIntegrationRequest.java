/*
 * Wraps a JSON object supplied by the caller with the action "integration" and nests both under
 * "consumer_data".
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "consumer_data" call that sends integration data.
 */
public class WarplyIntegrationRequest {

    private JSONObject data;

    public WarplyIntegrationRequest() {
        data = new JSONObject();
    }

    public WarplyIntegrationRequest setData(JSONObject data) {
        this.data = data;
        return this;
    }

    public JSONObject toJson() {
        JSONObject body = new JSONObject();
        try {
            // This local data shadows the field, so the field is reached through this.data. The
            // field is sent as {} by default and dropped if it was set to null.
            JSONObject data = new JSONObject();
            data.putOpt("action", "integration");
            data.putOpt("data", this.data);
            body.putOpt("consumer_data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
