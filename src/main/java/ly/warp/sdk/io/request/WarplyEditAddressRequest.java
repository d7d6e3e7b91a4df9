/*
 * Collects an address uuid and five address fields through chained setters. toJson nests them,
 * with the action "edit_address", under "consumer_data", in the same shape as the add-address body
 * plus the uuid.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "consumer_data" call that edits the address with the given uuid.
 */
public class WarplyEditAddressRequest {

    private String uuid;
    private String friendlyName;
    private String addressName;
    private String addressNumber;
    private String postalCode;
    private String region;

    /**
     * All six fields start empty, so a field the caller does not set is sent as an empty string.
     */
    public WarplyEditAddressRequest() {
        uuid = "";
        friendlyName = "";
        addressName = "";
        addressNumber = "";
        postalCode = "";
        region = "";
    }

    public WarplyEditAddressRequest setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public WarplyEditAddressRequest setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
        return this;
    }

    public WarplyEditAddressRequest setAddressName(String addressName) {
        this.addressName = addressName;
        return this;
    }

    public WarplyEditAddressRequest setAddressNumber(String addressNumber) {
        this.addressNumber = addressNumber;
        return this;
    }

    public WarplyEditAddressRequest setPostalCode(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }

    public WarplyEditAddressRequest setRegion(String region) {
        this.region = region;
        return this;
    }

    /**
     * A null field is skipped by putOpt, while an empty string is sent. On a JSONException the
     * trace is printed and the body built so far is returned.
     */
    public JSONObject toJson() {
        JSONObject body = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.putOpt("action", "edit_address");
            // The uuid picks the address to change and is serialised like the other fields, so a
            // call with no setUuid sends an empty uuid.
            data.putOpt("uuid", uuid);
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
