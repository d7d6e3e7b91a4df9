/*
 * Turns a raw JSON reply into a list of Campaign objects for the caller's receiver. If any level
 * on the path context, mapp_campaigns, result is missing, the list is left empty rather than the
 * call failing. Array entries that are not JSON objects are skipped, and the remaining entries
 * keep their order.
 */
package ly.warp.sdk.io.callbacks;

import java.util.ArrayList;

import ly.warp.sdk.io.models.Campaign;

import org.json.JSONArray;
import org.json.JSONObject;

/** Passes a status-1 reply's context.mapp_campaigns.result on as campaigns, else onFailure. */
public class NewCampaignsHook implements CallbackReceiver<JSONObject> {

    private final CallbackReceiver<ArrayList<Campaign>> mListener;
    private final String mRequestSignature;

    public NewCampaignsHook(CallbackReceiver<ArrayList<Campaign>> listener, String requestSignature) {
        mListener = listener;
        mRequestSignature = requestSignature;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // A missing or non-numeric status counts as 2 and fails with that code.
        int status = result.optInt("status", 2);
        if (status == 1) {
            ArrayList<Campaign> campaigns = new ArrayList<>();
            JSONObject context = result.optJSONObject("context");
            JSONObject section = context != null ? context.optJSONObject("mapp_campaigns") : null;
            JSONArray items = section != null ? section.optJSONArray("result") : null;
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item != null) {
                        campaigns.add(new Campaign(item));
                    }
                }
            }
            // Success is reported even when the list is empty. For example, a status-1 reply with
            // no context gives an empty list.
            mListener.onSuccess(campaigns);
        } else {
            mListener.onFailure(status);
        }
    }

    @Override
    public void onFailure(int errorCode) {
        mListener.onFailure(errorCode);
    }
}
