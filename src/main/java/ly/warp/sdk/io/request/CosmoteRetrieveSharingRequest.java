/*
 * Builds, through chained setters and toJson, a JSON body that nests the action
 * "retrieve_sharing", a sharing id and an accept flag under the "consumer_data" key.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "consumer_data" call that accepts or declines a sharing.
 */
public class CosmoteRetrieveSharingRequest {

    private String sharingId;
    private boolean accept;

    /**
     * With the defaults, a call to toJson before any setter sends an empty sharing id and accept
     * false.
     */
    public CosmoteRetrieveSharingRequest() {
        sharingId = "";
        accept = false;
    }

    public CosmoteRetrieveSharingRequest setSharingId(String sharingId) {
        this.sharingId = sharingId;
        return this;
    }

    public CosmoteRetrieveSharingRequest setAccept(boolean accept) {
        this.accept = accept;
        return this;
    }

    /**
     * Each call builds a fresh object, and a sharing id set to null is left out because putOpt
     * skips null values.
     */
    public JSONObject toJson() {
        JSONObject body = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.putOpt("action", "retrieve_sharing");
            data.putOpt("sharing_id", sharingId);
            data.putOpt("accept", accept);
            body.putOpt("consumer_data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
