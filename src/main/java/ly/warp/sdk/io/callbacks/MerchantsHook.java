/*
 * Bridges a raw JSON reply to a receiver of MerchantList. It builds the list with the request
 * signature on success and relays transport error codes unchanged.
 */
package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.MerchantList;

import org.json.JSONObject;

/** Parses a status-1 reply into a {@link MerchantList}; otherwise reports the failure. */
public class MerchantsHook implements CallbackReceiver<JSONObject> {

    private final CallbackReceiver<MerchantList> mListener;
    private final String mRequestSignature;

    public MerchantsHook(CallbackReceiver<MerchantList> listener, String requestSignature) {
        mListener = listener;
        mRequestSignature = requestSignature;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // A missing status counts as 2, so the reply is reported as a failure with code 2.
        int status = result.optInt("status", 2);
        if (status == 1) {
            mListener.onSuccess(new MerchantList(result, mRequestSignature));
        } else {
            mListener.onFailure(status);
        }
    }

    @Override
    public void onFailure(int errorCode) {
        mListener.onFailure(errorCode);
    }
}
