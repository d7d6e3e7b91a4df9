/*
 * Builds the flat "retrieve" body for content, carrying a language and a list of tags, and derives
 * a signature string from that body.
 */
package ly.warp.sdk.io.request;

import java.util.ArrayList;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarplyProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "content" microapp call that retrieves content, filtered by tags.
 */
public class WarplyContentRequest {

    private String language;
    private ArrayList<String> tags;

    public WarplyContentRequest() {
        // The default language is read once, from WarplyProperty through the Warply context, when
        // the object is built. Later changes there do not reach this instance unless setLanguage
        // is called.
        language = WarplyProperty.getLanguage(Warply.getWarplyContext());
        tags = new ArrayList<>();
    }

    public WarplyContentRequest setLanguage(String language) {
        this.language = language;
        return this;
    }

    public WarplyContentRequest setTags(ArrayList<String> tags) {
        this.tags = tags;
        return this;
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("action", "retrieve");
            data.putOpt("language", language);
            // The tag list is wrapped in a JSONArray at serialisation time, so an empty list is
            // sent as [].
            data.putOpt("tags", new JSONArray(tags));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Changing the language or the tags changes the serialised text, and so almost always changes
     * the signature.
     */
    public String getSignature() {
        return String.valueOf(toJson().toString().hashCode());
    }
}
