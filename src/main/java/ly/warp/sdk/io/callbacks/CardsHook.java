/*
 * Sits between the raw JSON reply and a receiver of CardList, building the list with the request
 * signature it was given. Error codes from the transport are passed on as they are.
 */
package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.CardList;

import org.json.JSONObject;

/** Parses a status-1 reply into a {@link CardList}; otherwise reports the failure. */
public class CardsHook implements CallbackReceiver<JSONObject> {

    private final CallbackReceiver<CardList> mListener;
    private final String mRequestSignature;

    public CardsHook(CallbackReceiver<CardList> listener, String requestSignature) {
        mListener = listener;
        mRequestSignature = requestSignature;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // An absent status defaults to 2, which makes the reply a failure with that code.
        int status = result.optInt("status", 2);
        if (status == 1) {
            mListener.onSuccess(new CardList(result, mRequestSignature));
        } else {
            mListener.onFailure(status);
        }
    }

    @Override
    public void onFailure(int errorCode) {
        mListener.onFailure(errorCode);
    }
}
