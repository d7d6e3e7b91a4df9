package ly.warp.sdk.io.callbacks;

import org.json.JSONObject;

/** Passes a status-1 contact reply on as it is, any other status or error to onFailure. */
public class ContactHook implements CallbackReceiver<JSONObject> {

    private final CallbackReceiver<JSONObject> mListener;
    private final String mRequestSignature;

    public ContactHook(CallbackReceiver<JSONObject> listener, String requestSignature) {
        mListener = listener;
        mRequestSignature = requestSignature;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // Only status 1 passes, and the whole reply is forwarded as it is. A missing status is
        // treated as 2.
        int status = result.optInt("status", 2);
        if (status == 1) {
            mListener.onSuccess(result);
        } else {
            mListener.onFailure(status);
        }
    }

    @Override
    public void onFailure(int errorCode) {
        mListener.onFailure(errorCode);
    }
}
