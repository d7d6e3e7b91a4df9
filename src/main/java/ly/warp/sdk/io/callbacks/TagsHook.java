/*
 * Bridges raw JSON replies to a TagsList receiver, passing the request signature into the list.
 * Transport errors are forwarded without change.
 */
package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.TagsList;

import org.json.JSONObject;

/** Parses a status-1 reply into a {@link TagsList}; otherwise reports the failure. */
public class TagsHook implements CallbackReceiver<JSONObject> {

    private final CallbackReceiver<TagsList> mListener;
    private final String mRequestSignature;

    public TagsHook(CallbackReceiver<TagsList> listener, String requestSignature) {
        mListener = listener;
        mRequestSignature = requestSignature;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // If status is absent, optInt returns 2, so the reply fails with code 2.
        int status = result.optInt("status", 2);
        if (status == 1) {
            mListener.onSuccess(new TagsList(result, mRequestSignature));
        } else {
            mListener.onFailure(status);
        }
    }

    @Override
    public void onFailure(int errorCode) {
        mListener.onFailure(errorCode);
    }
}
