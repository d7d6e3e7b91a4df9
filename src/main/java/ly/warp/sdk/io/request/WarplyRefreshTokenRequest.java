/*
 * Builds the JSON body that trades the stored refresh token for new tokens. Every value except the
 * grant type is read from the local database.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.Warply;
import ly.warp.sdk.db.WarplyDBHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat body of the "token" call that trades the stored refresh token for new tokens.
 */
public class WarplyRefreshTokenRequest {

    public WarplyRefreshTokenRequest() {
    }

    public JSONObject toJson() {
        // Values are read when toJson runs, not when the object is built, so a token stored after
        // construction is still sent.
        WarplyDBHelper db = WarplyDBHelper.getInstance(Warply.getWarplyContext());
        JSONObject data = new JSONObject();
        try {
            data.putOpt("grant_type", "refresh_token");
            // If a lookup yields null, putOpt leaves that key out of the body rather than sending
            // a null.
            data.putOpt("refresh_token", db.getAuthValue("refresh_token"));
            data.putOpt("client_id", db.getClientValue("client_id"));
            data.putOpt("client_secret", db.getClientValue("client_secret"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
