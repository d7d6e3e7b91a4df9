/*
 * Builds an immutable campaign from one JSON object. Missing keys give empty strings and a sorting
 * of 0 rather than errors. Equality and the hash depend on the uuid alone.
 */
package ly.warp.sdk.io.models;

import java.util.Objects;

import org.json.JSONObject;

/** A campaign; two campaigns with the same uuid are equal. */
public class Campaign {

    private final String uuid;
    private final String title;
    private final int sorting;
    private final String offerCategory;
    private final String extraFields;

    public Campaign(JSONObject json) {
        uuid = json.optString("uuid");
        title = json.optString("title");
        sorting = json.optInt("sorting");
        offerCategory = json.optString("offer_category");
        JSONObject extra = json.optJSONObject("extra_fields");
        // extra_fields is kept as its JSON text; when the key is absent or its value is not an
        // object, the field is an empty string.
        extraFields = extra != null ? extra.toString() : "";
    }

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public int getSorting() {
        return sorting;
    }

    public String getOfferCategory() {
        return offerCategory;
    }

    public String getExtraFields() {
        return extraFields;
    }

    @Override
    public boolean equals(Object o) {
        // Only the uuid counts: two campaigns with uuid "a" but different titles are equal, and
        // two campaigns without a uuid both hold an empty string and are equal as well.
        return o instanceof Campaign && Objects.equals(uuid, ((Campaign) o).uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uuid);
    }
}
