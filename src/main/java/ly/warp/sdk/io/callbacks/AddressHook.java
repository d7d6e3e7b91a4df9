/*
 * Adapts a raw JSON receiver into one that wants an AddressList. The stored request signature
 * travels into the list, and transport failures pass through unchanged.
 */
package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.AddressList;

import org.json.JSONObject;

/** Parses a status-1 reply into a {@link AddressList}; otherwise reports the failure. */
public class AddressHook implements CallbackReceiver<JSONObject> {

    private final CallbackReceiver<AddressList> mListener;
    private final String mRequestSignature;

    public AddressHook(CallbackReceiver<AddressList> listener, String requestSignature) {
        mListener = listener;
        mRequestSignature = requestSignature;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // A missing or non-numeric status reads as 2, so such a reply fails with code 2.
        int status = result.optInt("status", 2);
        if (status == 1) {
            mListener.onSuccess(new AddressList(result, mRequestSignature));
        } else {
            mListener.onFailure(status);
        }
    }

    @Override
    public void onFailure(int errorCode) {
        mListener.onFailure(errorCode);
    }
}
