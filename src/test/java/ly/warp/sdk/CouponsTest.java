/*
 * Tests the coupon calls of WarplyManager with a logged-in session, centred on the combined call
 * that joins user coupons with couponsets and merchants. Shared fixtures hold the merchant,
 * couponset and coupon replies, and one assertion helper checks the joined result; RulesTest
 * reuses both for its refresh and failure cases. The combined call is tested twice: once with a
 * request and a receiver, and once through a method reference that takes only the receiver. Both
 * forms must read the same three replies in the same order: merchants, then couponsets, then
 * coupons.
 */
package ly.warp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ly.warp.sdk.io.models.Coupon;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.io.models.CouponsetsList;
import ly.warp.sdk.io.models.PointsList;
import ly.warp.sdk.io.models.SharingList;
import ly.warp.sdk.io.models.TransactionsList;
import ly.warp.sdk.io.request.CosmotePostEventRequest;
import ly.warp.sdk.io.request.CosmoteSubmitOrderRequest;
import ly.warp.sdk.io.request.WarplyGetCouponsetsRequest;
import ly.warp.sdk.io.request.WarplyIntegrationRequest;
import ly.warp.sdk.io.request.WarplyPointHistoryRequest;
import ly.warp.sdk.io.request.WarplyRedeemCouponRequest;
import ly.warp.sdk.io.request.WarplyRedeemProductRequest;
import ly.warp.sdk.io.request.WarplySharingHistoryRequest;
import ly.warp.sdk.io.request.WarplyTransactionHistoryRequest;
import ly.warp.sdk.io.request.WarplyUserCouponsRequest;
import ly.warp.sdk.io.request.WarplyValidateCouponRequest;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.managers.WarplyManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class CouponsTest extends ServerTestBase {

    /**
     * Merchant reply with status as a string. Its merchant m1 is the merchant of couponset s1.
     */
    static final String SHOPS = "{\"status\":\"1\",\"context\":{\"mapp_shops\":{\"result\":[{\"uuid\":\"m1\",\"name\":\"Cafe\"}]}}}";
    /**
     * Couponsets s1 and s2, of which only s1 has a final price and an expiration object. Unlike
     * the list replies, mapp_coupon holds the array directly, with no result wrapper.
     */
    static final String COUPONSETS = "{\"status\":\"1\",\"context\":{\"mapp_coupon\":["
            + "{\"uuid\":\"s1\",\"name\":\"Coffee\",\"merchant_uuid\":\"m1\",\"final_price\":9.99,\"expiration\":{\"value\":\"2027-02-01 10:00\"}},"
            + "{\"uuid\":\"s2\",\"name\":\"Books\",\"merchant_uuid\":\"m2\"}]}}";
    // Matched and active: c2 (09:00) expires before c1 (12:15); c3 is used, c4 matches no couponset.
    static final String COUPONS = "{\"status\":1,\"result\":["
            + "{\"coupon\":\"c1\",\"couponset_uuid\":\"s1\",\"status\":1,\"expiration\":\"2027-01-05 12:15\",\"changes_dates\":{\"created\":\"2026-01-01\"}},"
            + "{\"coupon\":\"c2\",\"couponset_uuid\":\"s2\",\"status\":1,\"expiration\":\"2027-01-05 09:00\"},"
            + "{\"coupon\":\"c3\",\"couponset_uuid\":\"s1\",\"status\":0,\"expiration\":\"2027-01-01 00:00\"},"
            + "{\"coupon\":\"c4\",\"couponset_uuid\":\"s9\",\"status\":1,\"expiration\":\"2027-01-01 00:00\"}]}";
    static final String OK = "{\"status\":1}";

    @Before
    public void logIn() {
        loggedIn();
    }

    /**
     * Of the four coupons, c3 (status 0) and c4 (couponset s9 is absent) are dropped, leaving c2
     * and then c1. Each kept coupon takes its name and merchant from its couponset, so c2 gets
     * Books and m2. The final price 9.99 comes back as 9, with the fraction dropped. The helper's
     * caches still hold three coupons and both couponsets.
     */
    static void assertActiveCouponsByExpiration(CouponList coupons) {
        assertEquals(2, coupons.size());
        Coupon first = coupons.get(0);
        assertEquals("c2", first.getCoupon());
        assertEquals("Books", first.getName());
        assertEquals("m2", first.getMerchantUuid());
        assertEquals("c1", coupons.get(1).getCoupon());
        assertEquals(9, coupons.get(1).getFinalPrice());
        assertEquals(3, WarplyManagerHelper.getCouponList().size());
        assertEquals(2, WarplyManagerHelper.getCouponsets().size());
    }

    @Test
    public void couponCallsUseTheCouponMicroapp() throws Exception {
        reply(COUPONS, COUPONSETS, OK, "{\"status\":1,\"valid\":true}");

        WarplyUserCouponsRequest request = new WarplyUserCouponsRequest();
        Result<CouponList> coupons = call(r -> WarplyManager.getUserCoupons(request, r));
        // getUserCoupons on its own returns all four coupons, without filtering or joining.
        assertEquals(4, coupons.value.size());
        assertEquals(request.getSignature(), coupons.value.getRequestSignature());
        expect(AUTH, "coupon", "user_coupons");
        Result<CouponsetsList> couponsets = call(r -> WarplyManager.getCouponsets(new WarplyGetCouponsetsRequest(), r));
        assertEquals("Coffee", couponsets.value.get(0).getName());
        // After getCouponsets, the helper holds a list equal to the one returned.
        assertEquals(couponsets.value, WarplyManagerHelper.getCouponsets());
        expect(PUBLIC, "coupon", "retrieve_couponsets");
        assertEquals(1, this.<JSONObject>call(r -> WarplyManager.redeemCoupon(new WarplyRedeemCouponRequest().setCouponsetUuid("s1"), r)).value.getInt("status"));
        assertEquals("s1", expect(AUTH, "coupon", "retrieve_coupon").getString("couponset_uuid"));
        assertTrue(this.<JSONObject>call(r -> WarplyManager.validateCoupon(new WarplyValidateCouponRequest().setCoupon("c1"), r)).value.getBoolean("valid"));
        assertEquals("c1", expect(AUTH, "coupon", "validate_coupon").getString("coupon"));
        // Of the four calls, the user-coupons read and the coupon redemption must each post their
        // success event.
        assertTrue(events.contains("custom_success_user_coupons_loyalty") && events.contains("custom_success_retrieve_coupon_loyalty"));
    }

    @Test
    public void userCouponsWithCouponsetsMatchesFiltersAndSorts() throws Exception {
        // The replies follow the order in which the combined call fetches: merchants, couponsets,
        // coupons.
        reply(SHOPS, COUPONSETS, COUPONS);

        Result<CouponList> coupons = call(r -> WarplyManager.getUserCouponsWithCouponsets(new WarplyUserCouponsRequest(), r));

        assertActiveCouponsByExpiration(coupons.value);
        // The merchants fetched along the way are cached in the helper.
        assertEquals("Cafe", WarplyManagerHelper.getMerchantList().get(0).getName());
        expect(PUBLIC, "shops", "retrieve_multilingual");
        expect(PUBLIC, "coupon", "retrieve_couponsets");
        expect(AUTH, "coupon", "user_coupons");
    }

    @Test
    public void retrofitUserCouponsWithCouponsetsMatchesFiltersAndSorts() throws Exception {
        reply(SHOPS, COUPONSETS, COUPONS);

        // This form takes only the receiver.
        Result<CouponList> coupons = call(WarplyManager::getUserCouponsWithCouponsets);

        assertActiveCouponsByExpiration(coupons.value);
        // This form also keeps each coupon's changes_dates object, and reads a couponset's
        // expiration object as its value string.
        assertEquals("2026-01-01", coupons.value.get(1).getChangesDates().getString("created"));
        assertEquals("2027-02-01 10:00", WarplyManagerHelper.getCouponsets().get(0).getExpiration());
        // Here the requests are checked only by path and action, in the same order as the other
        // form.
        assertEquals("retrieve_multilingual", expect(PUBLIC, null, null).getString("action"));
        assertEquals("retrieve_couponsets", expect(PUBLIC, null, null).getString("action"));
        assertEquals("user_coupons", expect(AUTH, null, null).getString("action"));
    }

    @Test
    public void historiesListTheUsersRecords() throws Exception {
        // One reply for each history call, each holding a single record whose id marks which call
        // it belongs to.
        reply("{\"status\":1,\"result\":[{\"id\":\"t\"}]}", "{\"status\":1,\"result\":[{\"id\":\"p\"}]}", "{\"status\":1,\"result\":[{\"id\":\"s\"}]}");

        Result<TransactionsList> transactions = call(r -> WarplyManager.getTransactionHistory(new WarplyTransactionHistoryRequest(), r));
        assertEquals("t", transactions.value.get(0).getString("id"));
        expect(AUTH, "consumer_data", "transaction_history");
        Result<PointsList> points = call(r -> WarplyManager.getPointHistory(new WarplyPointHistoryRequest(), r));
        assertEquals("p", points.value.get(0).getString("id"));
        expect(AUTH, "consumer_data", "points_history");
        Result<SharingList> sharing = call(r -> WarplyManager.getSharingHistory(new WarplySharingHistoryRequest(), r));
        assertEquals("s", sharing.value.get(0).getString("id"));
        expect(AUTH, "coupon", "sharing_history");
    }

    @Test
    public void ordersEventsAndIntegration() throws Exception {
        // Four status-1 replies for the redemption, order, event and integration calls, in that
        // order.
        reply(OK, OK, OK, OK);

        assertEquals(1, this.<JSONObject>call(r -> WarplyManager.redeemProduct(new WarplyRedeemProductRequest().setProductUuid("p1"), r)).value.getInt("status"));
        assertEquals("p1", expect(AUTH, "transactions", "vcurrency_purchase").getString("product_uuid"));
        assertEquals(1, this.<JSONObject>call(r -> WarplyManager.submitOrder(new CosmoteSubmitOrderRequest().setCoupon("c1"), r)).value.getInt("status"));
        assertEquals("c1", expect(AUTH, "consumer_data", "submit_order").getString("coupon"));
        assertEquals(1, this.<JSONObject>call(r -> WarplyManager.postEvent(new CosmotePostEventRequest().setEventId("e1"), r)).value.getInt("status"));
        assertEquals("e1", expect(AUTH, "events", "post_event").getString("event_id"));
        assertEquals(1, this.<JSONObject>call(r -> WarplyManager.consumerIntegration(new WarplyIntegrationRequest(), r)).value.getInt("status"));
        expect(AUTH, "consumer_data", "integration");
        // Two of these calls must post these success events.
        assertTrue(events.contains("custom_success_submit_order_loyalty") && events.contains("custom_success_customer_state_loyalty"));
    }
}
