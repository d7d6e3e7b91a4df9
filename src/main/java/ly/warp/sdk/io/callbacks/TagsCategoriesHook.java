/*
 * Lets a TagsCategoriesList receiver accept a raw JSON reply. On success it builds the list with
 * the stored request signature; otherwise it relays the error code as it came.
 */
package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.TagsCategoriesList;

import org.json.JSONObject;

/** Parses a status-1 reply into a {@link TagsCategoriesList}; otherwise reports the failure. */
public class TagsCategoriesHook implements CallbackReceiver<JSONObject> {

    private final CallbackReceiver<TagsCategoriesList> mListener;
    private final String mRequestSignature;

    public TagsCategoriesHook(CallbackReceiver<TagsCategoriesList> listener, String requestSignature) {
        mListener = listener;
        mRequestSignature = requestSignature;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // A reply lacking a numeric status reads as 2 and is reported as a failure with that code.
        int status = result.optInt("status", 2);
        if (status == 1) {
            mListener.onSuccess(new TagsCategoriesList(result, mRequestSignature));
        } else {
            mListener.onFailure(status);
        }
    }

    @Override
    public void onFailure(int errorCode) {
        mListener.onFailure(errorCode);
    }
}
