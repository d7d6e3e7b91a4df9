/*
 * Adapts a raw JSON receiver into one that wants a PointsList, building the list together with the
 * request signature. Transport error codes are forwarded unchanged.
 */
package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.PointsList;

import org.json.JSONObject;

/** Parses a status-1 reply into a {@link PointsList}; otherwise reports the failure. */
public class PointsHook implements CallbackReceiver<JSONObject> {

    private final CallbackReceiver<PointsList> mListener;
    private final String mRequestSignature;

    public PointsHook(CallbackReceiver<PointsList> listener, String requestSignature) {
        mListener = listener;
        mRequestSignature = requestSignature;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // Without a numeric status the value defaults to 2, and the reply fails with code 2.
        int status = result.optInt("status", 2);
        if (status == 1) {
            mListener.onSuccess(new PointsList(result, mRequestSignature));
        } else {
            mListener.onFailure(status);
        }
    }

    @Override
    public void onFailure(int errorCode) {
        mListener.onFailure(errorCode);
    }
}
