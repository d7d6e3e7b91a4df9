/*
 * Holds one card read from a JSON object as five strings, each an empty string when its key is
 * missing. Nothing is parsed further, so the expiration month and year stay as text.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

/** A saved payment card of the consumer, as the cards microapp returns it. */
public class Card {

    private final String token;
    private final String number;
    private final String cardHolder;
    private final String expirationMonth;
    private final String expirationYear;

    public Card(JSONObject json) {
        // optString also turns a number into text; for example, an expiration_month of 12 becomes
        // "12".
        token = json.optString("token");
        number = json.optString("number");
        cardHolder = json.optString("card_holder");
        expirationMonth = json.optString("expiration_month");
        expirationYear = json.optString("expiration_year");
    }

    public String getToken() {
        return token;
    }

    public String getNumber() {
        return number;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }
}
