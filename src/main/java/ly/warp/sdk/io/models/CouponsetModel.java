/*
 * Gson maps the couponsets reply onto these classes: the top level holds a status string and a
 * Context, whose mapp_coupon list holds MappCoupon entries, each with a nested Expiration.
 * SerializedName links each snake_case key to its camelCase field, and keys without it must match
 * the field name exactly.
 */
package ly.warp.sdk.io.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Gson shape of the couponsets reply: status and context.mapp_coupon. */
public class CouponsetModel {

    /**
     * This status is a String, unlike the int status of the user coupons reply.
     */
    private String status;
    private Context context;

    public String getStatus() {
        return status;
    }

    public Context getContext() {
        return context;
    }

    /** The reply's "context" object. */
    public static class Context {

        /**
         * Here mapp_coupon is itself the array, while the merchants reply nests its array one
         * level deeper, under result.
         */
        @SerializedName("mapp_coupon")
        private List<MappCoupon> mappCoupon;

        public List<MappCoupon> getMappCoupon() {
            return mappCoupon;
        }
    }

    /** One couponset in the reply. */
    public static class MappCoupon {

        private String uuid;
        private String name;
        private String description;
        @SerializedName("short_description")
        private String shortDescription;
        @SerializedName("img_preview")
        private String imgPreview;
        // Starts non-null so a couponset without an expiration still maps.
        private Expiration expiration = new Expiration();
        private String discount;
        private String terms;
        @SerializedName("merchant_uuid")
        private String merchantUuid;
        @SerializedName("inner_text")
        private String innerText;
        @SerializedName("discount_type")
        private String discountType;
        /**
         * Kept as a double, so a fractional price such as 12.99 survives here, whereas the
         * Couponset JSON constructor truncates it.
         */
        @SerializedName("final_price")
        private double finalPrice;

        public String getUuid() {
            return uuid;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getShortDescription() {
            return shortDescription;
        }

        public String getImgPreview() {
            return imgPreview;
        }

        public Expiration getExpiration() {
            return expiration;
        }

        public String getDiscount() {
            return discount;
        }

        public String getTerms() {
            return terms;
        }

        public String getMerchantUuid() {
            return merchantUuid;
        }

        public String getInnerText() {
            return innerText;
        }

        public String getDiscountType() {
            return discountType;
        }

        /**
         * Boxes the primitive field, so the result is never null and is 0.0 when the key was
         * absent.
         */
        public Double getFinalPrice() {
            return finalPrice;
        }
    }

    /** A couponset's "expiration" object. */
    public static class Expiration {

        /**
         * The expiration text is kept exactly as the reply sends it and is not parsed.
         */
        private String value;

        public String getValue() {
            return value;
        }
    }
}
