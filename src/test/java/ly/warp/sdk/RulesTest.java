/*
 * Pins down behaviour shared by WarplyManager calls under a logged-in session. A 401 triggers one
 * token refresh and a retry, each call has its own reading of status codes, and each outcome posts
 * a success or an error analytics event. Two helpers wrap the base call helper: one asserts that
 * the call failed and returns its failure code, and the other returns the status of a successful
 * JSON reply. Each test queues bare HTTP statuses and JSON bodies in the exact order the requests
 * will be made, the refresh included.
 */
package ly.warp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ly.warp.sdk.io.models.Consumer;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.io.request.CosmoteCouponSharingRequest;
import ly.warp.sdk.io.request.CosmotePostEventRequest;
import ly.warp.sdk.io.request.CosmoteSharingRequest;
import ly.warp.sdk.io.request.WarplyConsumerRequest;
import ly.warp.sdk.io.request.WarplyEditConsumerRequest;
import ly.warp.sdk.io.request.WarplyRedeemCouponRequest;
import ly.warp.sdk.io.request.WarplyRedeemProductRequest;
import ly.warp.sdk.io.request.WarplyUserCouponsRequest;
import ly.warp.sdk.io.request.WarplyValidateCouponRequest;
import ly.warp.sdk.io.request.WarplyVerifyTicketRequest;
import ly.warp.sdk.utils.managers.WarplyManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import okhttp3.mockwebserver.RecordedRequest;

/** The rules the calls rest on: refresh and retry, status readings, analytics events, and the faults fixed in WarplyManager. */
public class RulesTest extends ServerTestBase {

    /**
     * Refresh reply carrying the new tokens at2 and rt2, which replace the at and rt that the
     * login setup stores.
     */
    private static final String NEW_TOKENS = "{\"token_type\":\"Bearer\",\"access_token\":\"at2\",\"refresh_token\":\"rt2\"}";

    @Before
    public void logIn() {
        loggedIn();
    }

    /**
     * Asserts that the call ended without a value, and returns the failure code the receiver got,
     * either an HTTP status or the status read from a reply.
     */
    private <T> int failure(java.util.function.Consumer<ly.warp.sdk.io.callbacks.CallbackReceiver<T>> call) throws Exception {
        Result<T> result = call(call);
        assertNull(result.value);
        return result.failure;
    }

    /**
     * Returns the status field of a successful reply. If the call failed, value is null and this
     * throws instead.
     */
    private int status(java.util.function.Consumer<ly.warp.sdk.io.callbacks.CallbackReceiver<JSONObject>> call) throws Exception {
        return call(call).value.getInt("status");
    }

    @Test
    public void unauthorizedCallRefreshesOnceAndRetriesTheSameRequest() throws Exception {
        // The profile read gets a 401, the refresh gets new tokens, and the retried read gets the
        // profile, making three requests in all.
        replyStatus(401);
        reply(NEW_TOKENS, "{\"status\":1,\"result\":{\"name\":\"Maria\"}}");

        Result<Consumer> result = call(r -> WarplyManager.getConsumer(new WarplyConsumerRequest(), r));

        assertEquals("Maria", result.value.getName());
        RecordedRequest first = next();
        String firstBody = first.getBody().readUtf8();
        JSONObject refresh = expect("/api/mobile/v2/app-uuid/token/", null, null);
        assertEquals("refresh_token", refresh.getString("grant_type"));
        assertEquals("rt", refresh.getString("refresh_token"));
        assertEquals("cid", refresh.getString("client_id"));
        RecordedRequest retry = next();
        assertEquals("Bearer at2", retry.getHeader("Authorization"));
        // The retry resends the same body with the new bearer token, and the new refresh token is
        // stored.
        assertEquals(firstBody, retry.getBody().readUtf8());
        assertEquals("rt2", db().getAuthValue("refresh_token"));
        assertEquals(3, server.getRequestCount());
        assertTrue(events.contains("custom_success_refresh_token_loyalty"));
    }

    @Test
    public void refreshRefusedWith401ClearsRecordsAndFailsTheCall() throws Exception {
        // Both the call and its refresh get a 401. The stored auth and client records are cleared,
        // and the call fails with 401.
        replyStatus(401);
        replyStatus(401);

        assertEquals(401, this.<JSONObject>failure(r -> WarplyManager.editConsumer(new WarplyEditConsumerRequest(), r)));
        assertNull(db().getAuthValue("access_token"));
        assertNull(db().getClientValue("client_id"));
        assertTrue(events.contains("custom_error_refresh_token_loyalty"));
    }

    @Test
    public void refreshFailingOtherwiseFailsTheCallAndKeepsRecords() throws Exception {
        // A 500 on the refresh fails the call with 500 and leaves the stored token and client id
        // in place.
        replyStatus(401);
        replyStatus(500);

        assertEquals(500, this.<Consumer>failure(r -> WarplyManager.getConsumer(new WarplyConsumerRequest(), r)));
        assertEquals("at", db().getAuthValue("access_token"));
        assertEquals("cid", db().getClientValue("client_id"));
    }

    @Test
    public void missingStatusCountsAsTwoOrZeroByCall() throws Exception {
        // For the empty replies, editConsumer reports the missing status as 2 and redeemCoupon
        // reports it as 0.
        reply("{}", "{}", "{\"status\":1}");

        assertEquals(2, this.<JSONObject>failure(r -> WarplyManager.editConsumer(new WarplyEditConsumerRequest(), r)));
        assertEquals(0, this.<JSONObject>failure(r -> WarplyManager.redeemCoupon(new WarplyRedeemCouponRequest(), r)));
        // verifyTicket reads "result", not "status".
        assertEquals(2, this.<JSONObject>failure(r -> WarplyManager.verifyTicket(new WarplyVerifyTicketRequest(), r)));
        // The redemption and ticket failures each post their error event.
        assertTrue(events.contains("custom_error_retrieve_coupon_loyalty") && events.contains("custom_error_login_loyalty"));
    }

    @Test
    public void successStatusesDifferByCall() throws Exception {
        // Six replies for six calls. Sharing treats 5 as success and 6 as failure; coupon sharing
        // treats 3 as success and 5 as failure; product redemption and coupon validation both
        // accept 2.
        reply("{\"status\":5}", "{\"status\":6}", "{\"status\":3}", "{\"status\":5}", "{\"status\":2}", "{\"status\":2}");

        assertEquals(5, status(r -> WarplyManager.cosmoteSharing(new CosmoteSharingRequest(), r)));
        assertEquals(6, this.<JSONObject>failure(r -> WarplyManager.cosmoteSharing(new CosmoteSharingRequest(), r)));
        assertEquals(3, status(r -> WarplyManager.cosmoteCouponSharing(new CosmoteCouponSharingRequest(), r)));
        assertEquals(5, this.<JSONObject>failure(r -> WarplyManager.cosmoteCouponSharing(new CosmoteCouponSharingRequest(), r)));
        assertEquals(2, status(r -> WarplyManager.redeemProduct(new WarplyRedeemProductRequest(), r)));
        assertEquals(2, status(r -> WarplyManager.validateCoupon(new WarplyValidateCouponRequest(), r)));
    }

    @Test
    public void analyticsEventsTellSuccessFromFailure() throws Exception {
        // Status 1 succeeds, status 3 fails through the reply, and HTTP 500 fails at the transport
        // level. The event list must be exactly one success followed by two errors.
        reply("{\"status\":1}", "{\"status\":3}");
        replyStatus(500);

        assertEquals(1, status(r -> WarplyManager.postEvent(new CosmotePostEventRequest(), r)));
        assertEquals(3, this.<JSONObject>failure(r -> WarplyManager.postEvent(new CosmotePostEventRequest(), r)));
        assertEquals(500, this.<JSONObject>failure(r -> WarplyManager.postEvent(new CosmotePostEventRequest(), r)));
        assertEquals(java.util.Arrays.asList("custom_success_post_event_loyalty", "custom_error_post_event_loyalty", "custom_error_post_event_loyalty"), events);
    }

    @Test
    public void userCouponsWithCouponsetsRetriesTheWholeChainAfterARefresh() throws Exception {
        // The merchant and couponset fetches succeed and the coupon fetch gets a 401. After the
        // refresh, all three are fetched again, giving 2 + 1 + 1 + 3 = 7 requests.
        reply(CouponsTest.SHOPS, CouponsTest.COUPONSETS);
        replyStatus(401);
        reply(NEW_TOKENS, CouponsTest.SHOPS, CouponsTest.COUPONSETS, CouponsTest.COUPONS);

        Result<CouponList> coupons = call(r -> WarplyManager.getUserCouponsWithCouponsets(new WarplyUserCouponsRequest(), r));

        CouponsTest.assertActiveCouponsByExpiration(coupons.value);
        assertEquals(7, server.getRequestCount());
    }

    @Test
    public void retrofitUserCouponsHandsOtherStatusesToTheReceiver() throws Exception {
        reply(CouponsTest.SHOPS, CouponsTest.COUPONSETS);
        // The coupon fetch gets a 500, which reaches the receiver as its failure code; only a 401
        // leads to a refresh.
        replyStatus(500);

        assertEquals(500, this.<CouponList>failure(WarplyManager::getUserCouponsWithCouponsets));
        assertTrue(events.contains("custom_error_user_coupons_loyalty"));
    }

    @Test
    public void singleCampaignFailurePostsTheErrorEvent() throws Exception {
        // The 404 answers the session read and the 500 answers the campaigns refresh that still
        // follows. The read error event comes first, and the test waits for the campaigns error
        // event.
        replyStatus(404);
        replyStatus(500);

        WarplyManager.getSingleCampaign("gone");

        waitFor(() -> events.contains("custom_error_campaigns_loyalty"));
        assertEquals("custom_error_read_campaign_loyalty", events.get(0));
    }
}
