/*
 * Builds the flat JSON body that trades a guid and ticket pair for tokens.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat body of the "verify" endpoint call that trades a ticket for tokens.
 */
public class WarplyVerifyTicketRequest {

    private String guid;
    private String ticket;

    public WarplyVerifyTicketRequest() {
        // Both start as "", so toJson always emits both keys unless a setter was given null.
        guid = "";
        ticket = "";
    }

    public WarplyVerifyTicketRequest setGuid(String guid) {
        this.guid = guid;
        return this;
    }

    public WarplyVerifyTicketRequest setTicket(String ticket) {
        this.ticket = ticket;
        return this;
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            // Only these two keys are sent; no stored credentials are added here.
            data.putOpt("guid", guid);
            data.putOpt("ticket", ticket);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
