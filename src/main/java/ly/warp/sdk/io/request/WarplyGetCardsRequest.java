package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "cards" microapp call that lists the user's cards.
 */
public class WarplyGetCardsRequest {

    public WarplyGetCardsRequest() {
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("action", "get_cards");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The body never varies, so this always returns the same string, possibly negative.
     */
    public String getSignature() {
        return String.valueOf(toJson().toString().hashCode());
    }
}
