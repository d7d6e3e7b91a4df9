/*
 * Wraps a SharingList receiver so that it can take raw JSON replies. The request signature goes
 * into the list it builds, and transport failures keep their codes.
 */
package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.SharingList;

import org.json.JSONObject;

/** Parses a status-1 reply into a {@link SharingList}; otherwise reports the failure. */
public class SharingHook implements CallbackReceiver<JSONObject> {

    private final CallbackReceiver<SharingList> mListener;
    private final String mRequestSignature;

    public SharingHook(CallbackReceiver<SharingList> listener, String requestSignature) {
        mListener = listener;
        mRequestSignature = requestSignature;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // Status defaults to 2 when it is missing; only a status of exactly 1 leads to onSuccess.
        int status = result.optInt("status", 2);
        if (status == 1) {
            mListener.onSuccess(new SharingList(result, mRequestSignature));
        } else {
            mListener.onFailure(status);
        }
    }

    @Override
    public void onFailure(int errorCode) {
        mListener.onFailure(errorCode);
    }
}
