/*
 * Wraps the caller's CouponList receiver so that it can be passed where a raw JSON receiver is
 * expected. The list carries the request signature, and transport failures pass straight through.
 */
package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.CouponList;

import org.json.JSONObject;

/** Parses a status-1 reply into a {@link CouponList}; otherwise reports the failure. */
public class CouponsHook implements CallbackReceiver<JSONObject> {

    private final CallbackReceiver<CouponList> mListener;
    private final String mRequestSignature;

    public CouponsHook(CallbackReceiver<CouponList> listener, String requestSignature) {
        mListener = listener;
        mRequestSignature = requestSignature;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // A reply without a numeric status is treated as status 2 and reported as a failure.
        int status = result.optInt("status", 2);
        if (status == 1) {
            mListener.onSuccess(new CouponList(result, mRequestSignature));
        } else {
            mListener.onFailure(status);
        }
    }

    @Override
    public void onFailure(int errorCode) {
        mListener.onFailure(errorCode);
    }
}
