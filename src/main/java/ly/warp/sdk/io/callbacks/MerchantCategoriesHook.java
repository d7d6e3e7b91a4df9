/*
 * Adapts a raw JSON receiver into one that wants a MerchantCategoriesList, passing the stored
 * request signature into the list. Failures coming from the transport keep their original code.
 */
package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.MerchantCategoriesList;

import org.json.JSONObject;

/** Parses a status-1 reply into a {@link MerchantCategoriesList}; otherwise reports the failure. */
public class MerchantCategoriesHook implements CallbackReceiver<JSONObject> {

    private final CallbackReceiver<MerchantCategoriesList> mListener;
    private final String mRequestSignature;

    public MerchantCategoriesHook(CallbackReceiver<MerchantCategoriesList> listener, String requestSignature) {
        mListener = listener;
        mRequestSignature = requestSignature;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // Status falls back to 2 when absent or non-numeric; any value other than 1 becomes the
        // failure code.
        int status = result.optInt("status", 2);
        if (status == 1) {
            mListener.onSuccess(new MerchantCategoriesList(result, mRequestSignature));
        } else {
            mListener.onFailure(status);
        }
    }

    @Override
    public void onFailure(int errorCode) {
        mListener.onFailure(errorCode);
    }
}
