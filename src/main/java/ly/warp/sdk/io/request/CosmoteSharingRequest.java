/*
 * Stores one sharing id through a chained setter and serialises it with the action "sharing",
 * nested under the "consumer_data" key.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "consumer_data" call that reads a sharing.
 */
public class CosmoteSharingRequest {

    private String sharingId;

    public CosmoteSharingRequest() {
        sharingId = "";
    }

    public CosmoteSharingRequest setSharingId(String sharingId) {
        this.sharingId = sharingId;
        return this;
    }

    /**
     * A sharing id set to null is dropped by putOpt, which leaves only the action inside
     * "consumer_data". On a JSONException the trace is printed and the body built so far is
     * returned.
     */
    public JSONObject toJson() {
        JSONObject body = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.putOpt("action", "sharing");
            data.putOpt("sharing_id", sharingId);
            body.putOpt("consumer_data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
