/*
 * Builds the body that exchanges an authorization code for tokens. The code comes from the JSON
 * passed to setAuthorizeData, the client id and secret come from the local database, and
 * is_register marks whether the exchange follows a registration.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.Warply;
import ly.warp.sdk.db.WarplyDBHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat body of the "token" call that trades an authorization code for tokens.
 */
public class WarplyTokenAuthorizeRequest {

    /**
     * Holds the authorize reply; only its code field is read.
     */
    private JSONObject authorizeData;
    private boolean isRegister;

    public WarplyTokenAuthorizeRequest() {
        authorizeData = new JSONObject();
        isRegister = false;
    }

    public WarplyTokenAuthorizeRequest setAuthorizeData(JSONObject authorizeData) {
        this.authorizeData = authorizeData;
        return this;
    }

    public WarplyTokenAuthorizeRequest setIsRegister(boolean isRegister) {
        this.isRegister = isRegister;
        return this;
    }

    public JSONObject toJson() {
        WarplyDBHelper db = WarplyDBHelper.getInstance(Warply.getWarplyContext());
        JSONObject data = new JSONObject();
        try {
            data.putOpt("grant_type", "authorization_code");
            // A null authorizeData sends an empty code. A reply without a code also yields "",
            // because optString returns the empty string for a missing key.
            data.putOpt("code", authorizeData != null ? authorizeData.optString("code") : "");
            // Read from the database at toJson time. The credentials must already be stored by an
            // earlier call, or putOpt omits these keys when the lookup is null.
            data.putOpt("client_id", db.getClientValue("client_id"));
            data.putOpt("client_secret", db.getClientValue("client_secret"));
            // Always present, false unless setIsRegister(true) was called.
            data.putOpt("is_register", isRegister);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
