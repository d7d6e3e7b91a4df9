/*
 * Holds a login id and password and serialises them into a flat two-key object with no action.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat body of the "login" endpoint call.
 */
public class WarplyLoginRequest {

    private String id;
    private String password;

    public WarplyLoginRequest() {
        id = "";
        password = "";
    }

    public WarplyLoginRequest setId(String id) {
        this.id = id;
        return this;
    }

    public WarplyLoginRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    /**
     * Both fields default to empty strings, which are sent. A null value is left out by putOpt.
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("id", id);
            data.putOpt("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
