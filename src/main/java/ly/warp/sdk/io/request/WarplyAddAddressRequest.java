/*
 * Collects five address fields through chained setters. toJson nests them, with the action
 * "add_address", under "consumer_data", and each camel-case field goes out under a snake-case key.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "consumer_data" call that adds an address.
 */
public class WarplyAddAddressRequest {

    private String friendlyName;
    private String addressName;
    private String addressNumber;
    private String postalCode;
    private String region;

    /**
     * Every field starts as an empty string, so any field the caller never sets is still sent, as
     * an empty value, rather than left out.
     */
    public WarplyAddAddressRequest() {
        friendlyName = "";
        addressName = "";
        addressNumber = "";
        postalCode = "";
        region = "";
    }

    /**
     * Each setter returns this, so calls chain, for example new
     * WarplyAddAddressRequest().setRegion(r).setPostalCode(p).toJson().
     */
    public WarplyAddAddressRequest setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
        return this;
    }

    public WarplyAddAddressRequest setAddressName(String addressName) {
        this.addressName = addressName;
        return this;
    }

    public WarplyAddAddressRequest setAddressNumber(String addressNumber) {
        this.addressNumber = addressNumber;
        return this;
    }

    public WarplyAddAddressRequest setPostalCode(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }

    public WarplyAddAddressRequest setRegion(String region) {
        this.region = region;
        return this;
    }

    /**
     * A field set to null is left out, because putOpt ignores null values, while the empty default
     * is sent. On a JSONException the stack trace is printed and the partly built body is still
     * returned.
     */
    public JSONObject toJson() {
        JSONObject body = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.putOpt("action", "add_address");
            data.putOpt("friendly_name", friendlyName);
            data.putOpt("address_name", addressName);
            data.putOpt("address_number", addressNumber);
            data.putOpt("postal_code", postalCode);
            data.putOpt("region", region);
            body.putOpt("consumer_data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
