/*
 * Builds the flat authorization body. It holds a fixed response_type "code", the client id and
 * secret read from the local database, a register flag and two JSON objects supplied by the
 * caller.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.Warply;
import ly.warp.sdk.db.WarplyDBHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat body of the "web_authorize" call, carrying the stored client credentials.
 */
public class WarplyAuthorizeRequest {

    private boolean isRegister;
    private JSONObject initialData;
    private JSONObject authorizeData;

    /**
     * The register flag defaults to false and both nested objects default to empty.
     */
    public WarplyAuthorizeRequest() {
        isRegister = false;
        initialData = new JSONObject();
        authorizeData = new JSONObject();
    }

    public WarplyAuthorizeRequest setIsRegister(boolean isRegister) {
        this.isRegister = isRegister;
        return this;
    }

    public WarplyAuthorizeRequest setInitialData(JSONObject initialData) {
        this.initialData = initialData;
        return this;
    }

    public WarplyAuthorizeRequest setAuthorizeData(JSONObject authorizeData) {
        this.authorizeData = authorizeData;
        return this;
    }

    public JSONObject toJson() {
        // The database helper is fetched with the Warply context on every call to toJson, so the
        // credentials reflect what is stored at that moment, not when the request was built.
        WarplyDBHelper db = WarplyDBHelper.getInstance(Warply.getWarplyContext());
        JSONObject data = new JSONObject();
        try {
            data.putOpt("response_type", "code");
            // If getClientValue returns null for a key, putOpt leaves that key out of the body.
            data.putOpt("client_id", db.getClientValue("client_id"));
            data.putOpt("client_secret", db.getClientValue("client_secret"));
            data.putOpt("is_register", isRegister);
            // The nested objects are sent as {} when left at their defaults. If set to null, they
            // are dropped.
            data.putOpt("initial_data", initialData);
            data.putOpt("authorize_data", authorizeData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
