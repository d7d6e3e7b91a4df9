/*
 * Lets a CouponsetsList receiver stand in for a raw JSON receiver. It builds the list from a
 * successful reply together with the request signature and forwards error codes untouched.
 */
package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.CouponsetsList;

import org.json.JSONObject;

/** Parses a status-1 reply into a {@link CouponsetsList}; otherwise reports the failure. */
public class CouponsetsHook implements CallbackReceiver<JSONObject> {

    private final CallbackReceiver<CouponsetsList> mListener;
    private final String mRequestSignature;

    public CouponsetsHook(CallbackReceiver<CouponsetsList> listener, String requestSignature) {
        mListener = listener;
        mRequestSignature = requestSignature;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // If the reply has no usable status, the default of 2 applies and the caller gets
        // onFailure(2).
        int status = result.optInt("status", 2);
        if (status == 1) {
            mListener.onSuccess(new CouponsetsList(result, mRequestSignature));
        } else {
            mListener.onFailure(status);
        }
    }

    @Override
    public void onFailure(int errorCode) {
        mListener.onFailure(errorCode);
    }
}
