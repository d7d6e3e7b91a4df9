/*
 * Converts a raw JSON reply for a receiver of ProductList, giving the list the stored request
 * signature. Error codes from the transport pass straight through.
 */
package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.ProductList;

import org.json.JSONObject;

/** Parses a status-1 reply into a {@link ProductList}; otherwise reports the failure. */
public class ProductsHook implements CallbackReceiver<JSONObject> {

    private final CallbackReceiver<ProductList> mListener;
    private final String mRequestSignature;

    public ProductsHook(CallbackReceiver<ProductList> listener, String requestSignature) {
        mListener = listener;
        mRequestSignature = requestSignature;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // An absent or non-numeric status becomes 2, which is then reported through onFailure.
        int status = result.optInt("status", 2);
        if (status == 1) {
            mListener.onSuccess(new ProductList(result, mRequestSignature));
        } else {
            mListener.onFailure(status);
        }
    }

    @Override
    public void onFailure(int errorCode) {
        mListener.onFailure(errorCode);
    }
}
