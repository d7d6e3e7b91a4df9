/*
 * Holds one identifier and serialises it into a flat object with the action "forgot_password".
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat body of the "password_reset" call that asks for a reset.
 */
public class WarplyForgotPasswordRequest {

    private String id;

    public WarplyForgotPasswordRequest() {
        id = "";
    }

    public WarplyForgotPasswordRequest setId(String id) {
        this.id = id;
        return this;
    }

    /**
     * The id defaults to an empty string, which is sent as it is. A null id is dropped by putOpt.
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("action", "forgot_password");
            data.putOpt("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
