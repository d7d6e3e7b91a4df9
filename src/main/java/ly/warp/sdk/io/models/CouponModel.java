/*
 * Gson maps the user coupons reply onto these classes: the top level carries a status and a list
 * of CouponResult, and each CouponResult nests a ChangesDates object. Fields are filled by
 * reflection, so the getters only expose what was read, and SerializedName links the snake_case
 * keys to the camelCase fields.
 */
package ly.warp.sdk.io.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Gson shape of the user coupons reply: status and result. */
public class CouponModel {

    /**
     * This status is an int, unlike the String status of the couponsets and merchants replies, and
     * it stays 0 when the key is absent.
     */
    private int status;
    /**
     * Null when the reply has no "result" key.
     */
    private List<CouponResult> result;

    public int getStatus() {
        return status;
    }

    public List<CouponResult> getResult() {
        return result;
    }

    /** One coupon in the reply. */
    public static class CouponResult {

        private String coupon;
        @SerializedName("couponset_uuid")
        private String couponsetUuid;
        private int status;
        private String expiration;
        private String discount;
        @SerializedName("merchant_uuid")
        private String merchantUuid;
        // Starts non-null so a coupon without change dates still maps.
        @SerializedName("changes_dates")
        private ChangesDates changesDates = new ChangesDates();

        public String getCoupon() {
            return coupon;
        }

        public String getCouponsetUuid() {
            return couponsetUuid;
        }

        public int getStatus() {
            return status;
        }

        public String getExpiration() {
            return expiration;
        }

        public String getDiscount() {
            return discount;
        }

        public String getMerchantUuid() {
            return merchantUuid;
        }

        public ChangesDates getChangesDates() {
            return changesDates;
        }
    }

    /** A coupon's "changes_dates" object. */
    public static class ChangesDates {

        /**
         * Both dates are kept as the raw strings from the reply and are not parsed.
         */
        private String assigned;
        private String created;

        public String getAssigned() {
            return assigned;
        }

        public String getCreated() {
            return created;
        }
    }
}
