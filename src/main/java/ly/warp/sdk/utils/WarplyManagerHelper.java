/*
 * Keeps the results of the manager's calls in static fields, so all code in the process reads the
 * same last values. Each setter replaces a whole object or list instead of merging into it. Only
 * clearCCMSLoyaltyCampaigns resets anything, and it resets just the two campaign lists.
 */
package ly.warp.sdk.utils;

import java.util.ArrayList;

import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.Consumer;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.io.models.CouponsetsList;
import ly.warp.sdk.io.models.MerchantList;

/** What WarplyManager's calls last fetched, kept for the app to read. */
public class WarplyManagerHelper {

    /**
     * Starts null, unlike the other fields; callers must handle null until a profile has been
     * stored.
     */
    private static Consumer sConsumer;
    /**
     * The remaining fields start as empty containers, so their getters return non-null before any
     * fetch.
     */
    private static CouponsetsList sCouponsets = new CouponsetsList();
    private static ArrayList<Campaign> sCampaignList = new ArrayList<>();
    private static ArrayList<Campaign> sCarouselList = new ArrayList<>();
    private static MerchantList sMerchantList = new MerchantList();
    private static CouponList sCouponList = new CouponList();

    public static void setConsumerInternal(Consumer consumer) {
        // Stores the reference itself, so later changes to the passed object show through this
        // getter.
        sConsumer = consumer;
    }

    public static Consumer getConsumerInternal() {
        return sConsumer;
    }

    public static void setCouponsets(CouponsetsList couponsets) {
        sCouponsets = couponsets;
    }

    public static CouponsetsList getCouponsets() {
        return sCouponsets;
    }

    public static void setCampaignList(ArrayList<Campaign> campaigns) {
        // Replaces the list; nothing checks for null, so a null passed here is returned as is.
        sCampaignList = campaigns;
    }

    public static ArrayList<Campaign> getCampaignList() {
        return sCampaignList;
    }

    public static void setCarouselList(ArrayList<Campaign> campaigns) {
        sCarouselList = campaigns;
    }

    public static ArrayList<Campaign> getCarouselList() {
        return sCarouselList;
    }

    public static void setMerchantList(MerchantList merchants) {
        sMerchantList = merchants;
    }

    public static MerchantList getMerchantList() {
        return sMerchantList;
    }

    public static void setCouponList(CouponList coupons) {
        sCouponList = coupons;
    }

    public static CouponList getCouponList() {
        return sCouponList;
    }

    /** Drops the cached campaigns, so the next user sees none of the last one's. */
    public static void clearCCMSLoyaltyCampaigns() {
        // New lists are assigned instead of calling clear, so a list a caller fetched earlier
        // keeps its old contents while the getters return empty lists. The consumer, couponsets,
        // merchants and coupons are left as they are.
        sCampaignList = new ArrayList<>();
        sCarouselList = new ArrayList<>();
    }
}
