/*
 * Parses a reply's top-level "result" array into Card objects and keeps the request signature
 * beside them, so callers can tell which request produced the list.
 */
package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Saved cards (result), with the signature of their request. */
public class CardList extends ArrayList<Card> {

    private final String mRequestSignature;

    public CardList(JSONObject reply, String requestSignature) {
        mRequestSignature = requestSignature;
        JSONArray items = reply.optJSONArray("result");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (item != null) {
                    add(new Card(item));
                }
            }
        }
    }

    public String getRequestSignature() {
        return mRequestSignature;
    }
}
