/*
 * Builds the flat JSON body that checks a one-time password against the phone number it was sent
 * to.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat body of the "validate" endpoint call that checks a one-time password.
 */
public class WarplyVerifyOTPRequest {

    private String msisdn;
    private String otp;

    public WarplyVerifyOTPRequest() {
        // Both fields default to "", so a missing value is sent empty rather than left out.
        msisdn = "";
        otp = "";
    }

    public WarplyVerifyOTPRequest setMsisdn(String msisdn) {
        this.msisdn = msisdn;
        return this;
    }

    public WarplyVerifyOTPRequest setOtp(String otp) {
        this.otp = otp;
        return this;
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("msisdn", msisdn);
            // The msisdn is expected to match the number used for the earlier OTP request.
            data.putOpt("otp", otp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
