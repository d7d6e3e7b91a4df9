/*
 * Gathers name, surname, email and msisdn through chained setters, and toJson nests them with the
 * action "update_profile" under "consumer_data".
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "consumer_data" call that updates the user's profile.
 */
public class WarplyEditConsumerRequest {

    private String name;
    private String surname;
    private String email;
    private String msisdn;

    /**
     * Every field defaults to an empty string, so a call that sets only the email still sends
     * name, surname and msisdn as empty values.
     */
    public WarplyEditConsumerRequest() {
        name = "";
        surname = "";
        email = "";
        msisdn = "";
    }

    public WarplyEditConsumerRequest setName(String name) {
        this.name = name;
        return this;
    }

    public WarplyEditConsumerRequest setSurname(String surname) {
        this.surname = surname;
        return this;
    }

    public WarplyEditConsumerRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public WarplyEditConsumerRequest setMsisdn(String msisdn) {
        this.msisdn = msisdn;
        return this;
    }

    /**
     * A field set to null is left out by putOpt. The camel-case field surname maps to the key of
     * the same name.
     */
    public JSONObject toJson() {
        JSONObject body = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.putOpt("action", "update_profile");
            data.putOpt("name", name);
            data.putOpt("surname", surname);
            data.putOpt("email", email);
            data.putOpt("msisdn", msisdn);
            body.putOpt("consumer_data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
