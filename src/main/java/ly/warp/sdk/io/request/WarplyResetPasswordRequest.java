/*
 * Builds the flat JSON body that sets a new password using a reset token, tagged with a fixed
 * action.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat body of the "password_reset" call that sets a new password with a token.
 */
public class WarplyResetPasswordRequest {

    private String token;
    private String password;

    public WarplyResetPasswordRequest() {
        // Both fields default to "", so an unset token or password is sent empty rather than
        // omitted.
        token = "";
        password = "";
    }

    public WarplyResetPasswordRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public WarplyResetPasswordRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            // The action key is what tells this body apart from the forgot-password body, which
            // posts to the same password_reset path.
            data.putOpt("action", "reset_password");
            data.putOpt("token", token);
            data.putOpt("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
