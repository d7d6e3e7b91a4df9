/*
 * Builds the event body with chained setters. toJson nests action, event_id and data under the
 * "events" key, giving {"events":{"action":"post_event","event_id":...,"data":{...}}}.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "events" call that posts an event with its data.
 */
public class CosmotePostEventRequest {

    private String eventId;
    private JSONObject data;

    public CosmotePostEventRequest() {
        eventId = "";
        // Starts as an empty object, so data is sent as {} when setData is never called.
        data = new JSONObject();
    }

    public CosmotePostEventRequest setEventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public CosmotePostEventRequest setData(JSONObject data) {
        this.data = data;
        return this;
    }

    public JSONObject toJson() {
        JSONObject body = new JSONObject();
        try {
            // This local shadows the data field, so the code below uses this.data for the caller's
            // payload.
            JSONObject data = new JSONObject();
            data.putOpt("action", "post_event");
            data.putOpt("event_id", eventId);
            data.putOpt("data", this.data);
            body.putOpt("events", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
