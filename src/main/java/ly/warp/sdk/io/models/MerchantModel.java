/*
 * Gson maps the merchants reply onto these classes: status and a Context at the top, Context
 * holding MappShops, and MappShops holding the list of MerchantResult entries. A level stays null
 * when its key is absent, so callers reading context.mapp_shops.result must check every step.
 */
package ly.warp.sdk.io.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Gson shape of the merchants reply: status and context.mapp_shops.result. */
public class MerchantModel {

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
         * Unlike in the couponsets reply, the array sits one level deeper, under
         * mapp_shops.result.
         */
        @SerializedName("mapp_shops")
        private MappShops mappShops;

        public MappShops getMappShops() {
            return mappShops;
        }
    }

    /** The "mapp_shops" object holding the merchants. */
    public static class MappShops {

        /**
         * Null when mapp_shops has no "result" key.
         */
        private List<MerchantResult> result;

        public List<MerchantResult> getResult() {
            return result;
        }
    }

    /** One merchant in the reply. */
    public static class MerchantResult {

        private String uuid;
        private String name;
        private String address;
        private String website;
        private String telephone;
        /**
         * These are primitive doubles, so absent coordinates stay 0.0 rather than null.
         */
        private double latitude;
        private double longitude;
        /**
         * SerializedName maps the snake_case keys, while unannotated fields depend on the key
         * names matching exactly.
         */
        @SerializedName("img_preview")
        private String imgPreview;
        @SerializedName("admin_name")
        private String adminName;

        public String getUuid() {
            return uuid;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getWebsite() {
            return website;
        }

        public String getTelephone() {
            return telephone;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getImgPreview() {
            return imgPreview;
        }

        public String getAdminName() {
            return adminName;
        }
    }
}
