/*
 * Wraps a phone number into the flat JSON body that asks for a one-time password.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat body of the "generate" endpoint call that sends a one-time password.
 */
public class WarplyRequestOTPRequest {

    private String msisdn;

    public WarplyRequestOTPRequest() {
        // Defaults to "", so an unset number is still sent as an empty msisdn key.
        msisdn = "";
    }

    public WarplyRequestOTPRequest setMsisdn(String msisdn) {
        this.msisdn = msisdn;
        return this;
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("msisdn", msisdn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
