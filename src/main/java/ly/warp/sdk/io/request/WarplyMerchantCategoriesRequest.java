/*
 * Builds the flat "retrieve_categories" body with one language, and hashes it into a signature.
 */
package ly.warp.sdk.io.request;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarplyProperty;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "shops" microapp call that retrieves the merchant categories.
 */
public class WarplyMerchantCategoriesRequest {

    private String language;

    public WarplyMerchantCategoriesRequest() {
        // The default language comes once from WarplyProperty through the Warply context when the
        // object is built.
        language = WarplyProperty.getLanguage(Warply.getWarplyContext());
    }

    public WarplyMerchantCategoriesRequest setLanguage(String language) {
        this.language = language;
        return this;
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("action", "retrieve_categories");
            data.putOpt("language", language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The action is fixed, so only the language changes this value.
     */
    public String getSignature() {
        return String.valueOf(toJson().toString().hashCode());
    }
}
