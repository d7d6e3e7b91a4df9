/*
 * Holds an old and a new password and serialises them into a flat JSON object with just those two
 * keys and no action.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat body of the "change_password" endpoint call.
 */
public class WarplyChangePasswordRequest {

    private String oldPassword;
    private String newPassword;

    /**
     * Both fields default to empty strings, which are sent as they are. A null passed to a setter
     * makes putOpt omit that key.
     */
    public WarplyChangePasswordRequest() {
        oldPassword = "";
        newPassword = "";
    }

    public WarplyChangePasswordRequest setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
        return this;
    }

    public WarplyChangePasswordRequest setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("old_password", oldPassword);
            data.putOpt("new_password", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
