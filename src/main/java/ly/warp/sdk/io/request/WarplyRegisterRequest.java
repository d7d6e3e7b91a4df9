/*
 * Collects registration fields through chained setters and turns them into a flat JSON body. After
 * sending, a caller can use getAutologin to read whether a login should follow.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat body of the "register" endpoint call; autologin says whether login follows.
 */
public class WarplyRegisterRequest {

    private String id;
    private String password;
    private String email;
    private boolean autologin;

    /**
     * Fields start as empty strings, so an unset field is still sent, as "", because putOpt drops
     * only null values.
     */
    public WarplyRegisterRequest() {
        id = "";
        password = "";
        email = "";
        autologin = false;
    }

    /**
     * Passing null here makes toJson leave the id key out entirely.
     */
    public WarplyRegisterRequest setId(String id) {
        this.id = id;
        return this;
    }

    public WarplyRegisterRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public WarplyRegisterRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public WarplyRegisterRequest setAutologin(boolean autologin) {
        this.autologin = autologin;
        return this;
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("id", id);
            data.putOpt("password", password);
            data.putOpt("email", email);
            // Sent as a JSON boolean, so the server sees true or false rather than a string.
            data.putOpt("autologin", autologin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The same flag that toJson writes, so the caller's choice and the sent body always agree.
     */
    public boolean getAutologin() {
        return autologin;
    }
}
