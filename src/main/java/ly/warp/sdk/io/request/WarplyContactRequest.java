/*
 * Gathers the sender's name, email, msisdn and message through chained setters. toJson returns
 * them in a flat object with the action "send", and getSignature hashes that object.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "contact" microapp call that sends a contact message.
 */
public class WarplyContactRequest {

    private String name;
    private String email;
    private String msisdn;
    private String message;

    /**
     * Any field left unset goes out as an empty string.
     */
    public WarplyContactRequest() {
        name = "";
        email = "";
        msisdn = "";
        message = "";
    }

    public WarplyContactRequest setName(String name) {
        this.name = name;
        return this;
    }

    public WarplyContactRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public WarplyContactRequest setMsisdn(String msisdn) {
        this.msisdn = msisdn;
        return this;
    }

    public WarplyContactRequest setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * The result has no outer key. A null field is omitted by putOpt.
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("action", "send");
            data.putOpt("name", name);
            data.putOpt("email", email);
            data.putOpt("msisdn", msisdn);
            data.putOpt("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Requests with the same field values and the same serialisation give the same decimal string.
     * String.hashCode is 32-bit, so different bodies can also share one value.
     */
    public String getSignature() {
        return String.valueOf(toJson().toString().hashCode());
    }
}
