/*
 * Wraps an already encoded image string into a one-key JSON body.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat body of the "handle_image" call; the image is a base64 string.
 */
public class WarplyUploadConsumerPhotoRequest {

    private String image;

    public WarplyUploadConsumerPhotoRequest() {
        // Defaults to "", so an unset image is sent as an empty string.
        image = "";
    }

    public WarplyUploadConsumerPhotoRequest setImage(String image) {
        this.image = image;
        return this;
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            // The string is sent exactly as given; no encoding or size check happens here.
            data.putOpt("image", image);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
