/*
 * Unwraps a reply for a PacingDetails receiver. Success needs both status 1 and an object under
 * the result key. Transport failures pass through with their own code.
 */
package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.PacingDetails;

import org.json.JSONObject;

/** Passes on the {@link PacingDetails} under a status-1 reply's "result"; else reports failure. */
public class PacingDetailsHook implements CallbackReceiver<JSONObject> {

    private final CallbackReceiver<PacingDetails> mListener;
    private final String mRequestSignature;

    public PacingDetailsHook(CallbackReceiver<PacingDetails> listener, String requestSignature) {
        mListener = listener;
        mRequestSignature = requestSignature;
    }

    @Override
    public void onSuccess(JSONObject result) {
        int status = result.optInt("status", 2);
        JSONObject details = result.optJSONObject("result");
        if (status == 1 && details != null) {
            mListener.onSuccess(new PacingDetails(details));
        } else {
            // A status-1 reply without a result object is reported as code 2, the same code as a
            // missing status, so the caller is never given 1 as an error code.
            mListener.onFailure(status == 1 ? 2 : status);
        }
    }

    @Override
    public void onFailure(int errorCode) {
        mListener.onFailure(errorCode);
    }
}
