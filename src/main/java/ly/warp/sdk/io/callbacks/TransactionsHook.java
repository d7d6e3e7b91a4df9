/*
 * Adapts a raw JSON receiver into one that wants a TransactionsList, building the list with the
 * stored request signature. Error codes from the transport pass through untouched.
 */
package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.TransactionsList;

import org.json.JSONObject;

/** Parses a status-1 reply into a {@link TransactionsList}; otherwise reports the failure. */
public class TransactionsHook implements CallbackReceiver<JSONObject> {

    private final CallbackReceiver<TransactionsList> mListener;
    private final String mRequestSignature;

    public TransactionsHook(CallbackReceiver<TransactionsList> listener, String requestSignature) {
        mListener = listener;
        mRequestSignature = requestSignature;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // A missing or non-numeric status is taken as 2, and any status other than 1 becomes the
        // failure code.
        int status = result.optInt("status", 2);
        if (status == 1) {
            mListener.onSuccess(new TransactionsList(result, mRequestSignature));
        } else {
            mListener.onFailure(status);
        }
    }

    @Override
    public void onFailure(int errorCode) {
        mListener.onFailure(errorCode);
    }
}
