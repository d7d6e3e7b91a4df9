/*
 * Converts a raw JSON reply for a receiver of ContentList, handing the stored request signature to
 * the list. Transport error codes reach the listener unchanged.
 */
package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.ContentList;

import org.json.JSONObject;

/** Parses a status-1 reply into a {@link ContentList}; otherwise reports the failure. */
public class ContentHook implements CallbackReceiver<JSONObject> {

    private final CallbackReceiver<ContentList> mListener;
    private final String mRequestSignature;

    public ContentHook(CallbackReceiver<ContentList> listener, String requestSignature) {
        mListener = listener;
        mRequestSignature = requestSignature;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // When status is missing or not a number, optInt yields 2, and the reply fails with code
        // 2.
        int status = result.optInt("status", 2);
        if (status == 1) {
            mListener.onSuccess(new ContentList(result, mRequestSignature));
        } else {
            mListener.onFailure(status);
        }
    }

    @Override
    public void onFailure(int errorCode) {
        mListener.onFailure(errorCode);
    }
}
