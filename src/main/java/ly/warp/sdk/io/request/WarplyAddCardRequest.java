/*
 * Gathers the card number, holder name and expiry as strings and turns them into a flat JSON
 * object with the action "add_card", with no outer wrapper key.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "cards" microapp call that adds a payment card.
 */
public class WarplyAddCardRequest {

    private String number;
    private String cardHolder;
    /**
     * Month and year are kept as text, so whatever format the caller passes, leading zeros
     * included, is sent unchanged.
     */
    private String expirationMonth;
    private String expirationYear;

    public WarplyAddCardRequest() {
        number = "";
        cardHolder = "";
        expirationMonth = "";
        expirationYear = "";
    }

    public WarplyAddCardRequest setNumber(String number) {
        this.number = number;
        return this;
    }

    public WarplyAddCardRequest setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
        return this;
    }

    public WarplyAddCardRequest setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
        return this;
    }

    public WarplyAddCardRequest setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
        return this;
    }

    /**
     * Builds a new object on each call. Null fields are omitted by putOpt, while the empty
     * defaults are sent as empty strings.
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("action", "add_card");
            data.putOpt("number", number);
            data.putOpt("card_holder", cardHolder);
            data.putOpt("expiration_month", expirationMonth);
            data.putOpt("expiration_year", expirationYear);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
