/*
 * Builds the flat body for retrieving merchants, filtered by category and tag lists, in either a
 * single-language or a multilingual mode, and derives a signature by hashing it.
 */
package ly.warp.sdk.io.request;

import java.util.ArrayList;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarplyProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "shops" microapp call that retrieves merchants, optionally in every language.
 */
public class WarplyMerchantsRequest {

    /**
     * This flag only picks the action string. The language is sent in both modes.
     */
    private boolean isMultilingual;
    private String language;
    private ArrayList<String> categories;
    private ArrayList<String> tags;

    public WarplyMerchantsRequest() {
        isMultilingual = false;
        language = WarplyProperty.getLanguage(Warply.getWarplyContext());
        categories = new ArrayList<>();
        tags = new ArrayList<>();
    }

    public WarplyMerchantsRequest setIsMultilingual(boolean isMultilingual) {
        this.isMultilingual = isMultilingual;
        return this;
    }

    public WarplyMerchantsRequest setLanguage(String language) {
        this.language = language;
        return this;
    }

    public WarplyMerchantsRequest setCategories(ArrayList<String> categories) {
        this.categories = categories;
        return this;
    }

    public WarplyMerchantsRequest setTags(ArrayList<String> tags) {
        this.tags = tags;
        return this;
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            // With the flag false the action is "retrieve", and with it true the action is
            // "retrieve_multilingual".
            data.putOpt("action", isMultilingual ? "retrieve_multilingual" : "retrieve");
            data.putOpt("language", language);
            // Both lists are wrapped in JSONArray at serialisation, so empty defaults are sent as
            // [].
            data.putOpt("categories", new JSONArray(categories));
            data.putOpt("tags", new JSONArray(tags));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The mode, language, categories and tags all feed the hashed text, so changing any of them
     * usually changes the signature.
     */
    public String getSignature() {
        return String.valueOf(toJson().toString().hashCode());
    }
}
