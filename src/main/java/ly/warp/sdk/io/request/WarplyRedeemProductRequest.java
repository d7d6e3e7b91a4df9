/*
 * Holds a product uuid and a quantity and serialises them into a flat object with the action
 * "vcurrency_purchase".
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "transactions" microapp call that buys a product with points.
 */
public class WarplyRedeemProductRequest {

    private String productUuid;
    private int quantity;

    /**
     * With the defaults, a request with no setters sends an empty uuid and quantity 0.
     */
    public WarplyRedeemProductRequest() {
        productUuid = "";
        quantity = 0;
    }

    public WarplyRedeemProductRequest setProductUuid(String productUuid) {
        this.productUuid = productUuid;
        return this;
    }

    public WarplyRedeemProductRequest setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    /**
     * The quantity is sent as the int given, with no range check, so zero or negative values go
     * out unchanged. A null uuid is omitted by putOpt.
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("action", "vcurrency_purchase");
            data.putOpt("product_uuid", productUuid);
            data.putOpt("quantity", quantity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
