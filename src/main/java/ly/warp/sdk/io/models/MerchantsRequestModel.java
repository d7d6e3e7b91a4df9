/*
 * Holds the parameters of a merchants lookup, and the lookup request sends it as its body. The
 * constructor sets every field to a default. The language comes from WarplyProperty using Warply's
 * context, so that context has to be reachable at construction.
 */
package ly.warp.sdk.io.models;

import java.util.ArrayList;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarplyProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantsRequestModel {
	private boolean default_shown;
	private JSONArray tags;
	private JSONArray categories;
	private String action;
	private String language;
	private JSONArray parent_uuids;
	private boolean active;
	private JSONObject location;

	public MerchantsRequestModel() {
		default_shown = false;
		tags = new JSONArray();
		categories = new JSONArray();
		action = "";
		language = WarplyProperty.getLanguage(Warply.getWarplyContext());
		parent_uuids = new JSONArray();
		active = true;
		location = new JSONObject();

		// These reassignments replace the first block's values. A new instance therefore ends with
		// action "retrieve_multilingual", active true, default_shown false, an empty location
		// object and three empty arrays.
		action = "retrieve_multilingual";
		active = true;
		categories = new JSONArray(new ArrayList<String>());
		default_shown = false;
		language = WarplyProperty.getLanguage(Warply.getWarplyContext());
		location = new JSONObject();
		tags = new JSONArray(new ArrayList<String>());
		parent_uuids = new JSONArray(new ArrayList<String>());
	}

}
