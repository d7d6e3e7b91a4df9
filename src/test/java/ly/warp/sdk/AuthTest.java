/*
 * Checks the authentication flows of WarplyManager against a local test server. Each test queues
 * canned replies, runs one manager call to its callback, and then checks the requests in the order
 * they were sent. It also checks what landed in the database and preferences and which events were
 * posted. Login and autologin run a three-request chain ending in a token call. Ticket and cosuser
 * store tokens from one reply, then fetch the profile, which sets flags and may schedule the steps
 * service. Logout is shown to send nothing.
 */
package ly.warp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import java.util.ArrayList;

import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.request.WarplyCosmoteUserRequest;
import ly.warp.sdk.io.request.WarplyForgotPasswordRequest;
import ly.warp.sdk.io.request.WarplyLoginRequest;
import ly.warp.sdk.io.request.WarplyRegisterRequest;
import ly.warp.sdk.io.request.WarplyRequestOTPRequest;
import ly.warp.sdk.io.request.WarplyResetPasswordRequest;
import ly.warp.sdk.io.request.WarplyVerifyOTPRequest;
import ly.warp.sdk.io.request.WarplyVerifyTicketRequest;
import ly.warp.sdk.services.WarplyHealthService;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.managers.WarplyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Takes the server, database access, the events list and the waiting helpers from ServerTestBase.
 * Every test depends on replies being consumed in the order they were queued.
 */
public class AuthTest extends ServerTestBase {

    /**
     * Reply to the first call of a chain; its client_id and client_secret must reappear in the
     * authorize and token bodies.
     */
    private static final String CREDENTIALS = "{\"status\":1,\"client_id\":\"cid\",\"client_secret\":\"csecret\"}";
    /**
     * Reply to the final token call; the test reads these tokens back from the database.
     */
    private static final String TOKENS = "{\"token_type\":\"Bearer\",\"access_token\":\"at\",\"refresh_token\":\"rt\"}";
    /**
     * Credentials and tokens together, nested in the ticket and cosuser replies, so those flows
     * need no chain.
     */
    private static final String ALL_TOKENS = "{\"client_id\":\"cid\",\"client_secret\":\"csecret\",\"access_token\":\"at\",\"refresh_token\":\"rt\"}";

    @Test
    public void loginRunsTheChainAndStoresTheTokens() throws Exception {
        // Three replies are served in order: credentials for login, a code for web_authorize, then
        // the tokens.
        reply(CREDENTIALS, "{\"code\":\"c0de\"}", TOKENS);

        Result<JSONObject> result = call(r -> WarplyManager.login(new WarplyLoginRequest().setId("user").setPassword("pw"), r));

        assertEquals(1, result.value.getInt("status"));
        // Requests are checked in the order they were sent: login, then web_authorize, then token.
        assertEquals("user", expect("/api/mobile/v2/app-uuid/login/", null, null).getString("id"));
        JSONObject authorize = expect("/api/mobile/v2/app-uuid/web_authorize/", null, null);
        assertEquals("cid", authorize.getString("client_id"));
        // The login password travels inside initial_data of the authorize body, not at its top
        // level.
        assertEquals("pw", authorize.getJSONObject("initial_data").getString("password"));
        JSONObject token = expect("/api/mobile/v2/app-uuid/token/", null, null);
        // The code from the second reply is carried into the token request along with the stored
        // secret.
        assertEquals("c0de", token.getString("code"));
        assertEquals("csecret", token.getString("client_secret"));
        assertEquals("at", db().getAuthValue("access_token"));
        assertEquals("rt", db().getAuthValue("refresh_token"));
    }

    @Test
    public void registerLogsInOnlyWithAutologin() throws Exception {
        // Only one reply is queued, because without autologin no authorize or token request
        // follows.
        reply(CREDENTIALS);
        Result<JSONObject> plain = call(r -> WarplyManager.register(new WarplyRegisterRequest().setId("new"), r));
        assertEquals(1, plain.value.getInt("status"));
        // next takes the single request recorded for the plain register, here only to check its
        // path.
        assertEquals("/api/mobile/v2/app-uuid/register/", next().getPath());
        // The credentials in a plain register reply are not stored.
        assertNull(db().getClientValue("client_id"));

        // The second run queues the full chain, since autologin adds the authorize and token
        // steps.
        reply(CREDENTIALS, "{\"code\":\"c0de\"}", TOKENS);
        Result<JSONObject> auto = call(r -> WarplyManager.register(new WarplyRegisterRequest().setId("new").setAutologin(true), r));
        assertEquals(1, auto.value.getInt("status"));
        // The register body itself carries autologin as true.
        assertTrue(body(next()).getBoolean("autologin"));
        // is_register reaches both the authorize and the token body when registration leads into
        // login.
        assertTrue(expect("/api/mobile/v2/app-uuid/web_authorize/", null, null).getBoolean("is_register"));
        assertTrue(expect("/api/mobile/v2/app-uuid/token/", null, null).getBoolean("is_register"));
        assertEquals("cid", db().getClientValue("client_id"));
        assertEquals("at", db().getAuthValue("access_token"));
    }

    @Test
    public void verifyTicketStoresTokensAndStartsStepsFromTheProfile() throws Exception {
        // A stale tag is set first, so the check below proves the profile replaced it.
        WarpUtils.setUserTag(context, "old");
        // The profile metadata drives three effects: nonTelco sets the flag, badge becomes the
        // user tag, and steps_enabled starts the steps service.
        reply("{\"result\":1,\"tokens\":" + ALL_TOKENS + "}",
                "{\"status\":1,\"result\":{\"name\":\"Maria\",\"profile_metadata\":{\"nonTelco\":true,\"badge\":\"gold\",\"steps_enabled\":true}}}");

        Result<JSONObject> result = call(r -> WarplyManager.verifyTicket(new WarplyVerifyTicketRequest().setGuid("g").setTicket("t"), r));

        assertEquals(1, result.value.getInt("status"));
        assertEquals("t", expect("/api/mobile/v2/app-uuid/verify/", null, null).getString("ticket"));
        assertEquals("cid", db().getClientValue("client_id"));
        assertEquals("rt", db().getAuthValue("refresh_token"));
        // The ticket exchange is followed by a consumer_data get_profile request.
        expect(AUTH, "consumer_data", "get_profile");
        // The profile reply is handled asynchronously, so the test waits for the pacing event
        // before checking its effects.
        waitFor(() -> events.contains("pacing true"));
        assertTrue(WarpUtils.getUserNonTelco(context));
        assertEquals("gold", WarpUtils.getUserTag(context));
        assertEquals("Maria", WarplyManagerHelper.getConsumerInternal().getName());
        // With steps_enabled true, an alarm is left whose saved intent names WarplyHealthService.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(WarplyHealthService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Ticket verification ends by posting a login success event.
        assertTrue(events.contains("custom_success_login_loyalty"));
    }

    @Test
    public void cosmoteUserStoresTokensAndResetsFlagsWithoutStartingSteps() throws Exception {
        // The flag starts true, so the test shows the profile resets it.
        WarpUtils.setUserNonTelco(context, true);
        // Here profile_metadata is a JSON string with no keys, so nonTelco ends false and no steps
        // alarm is scheduled.
        reply("{\"status\":1,\"result\":" + ALL_TOKENS + "}", "{\"status\":1,\"result\":{\"profile_metadata\":\"{}\"}}");

        Result<JSONObject> result = call(r -> WarplyManager.getCosmoteUser(new WarplyCosmoteUserRequest().setGuid("g"), r));

        assertEquals(1, result.value.getInt("status"));
        assertEquals("g", expect("/api/mobile/v2/app-uuid/cosuser/", null, null).getString("guid"));
        assertEquals("at", db().getAuthValue("access_token"));
        expect(AUTH, "consumer_data", "get_profile");
        // A stored consumer marks the end of profile handling, so the flag checks below are not
        // racing it.
        waitFor(() -> WarplyManagerHelper.getConsumerInternal() != null);
        assertFalse(WarpUtils.getUserNonTelco(context));
        assertNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void logoutClearsFlagsCachesAndCredentialsWithoutARequest() throws Exception {
        // Starts logged in, so the later null checks show that logout removed stored values.
        loggedIn();
        WarpUtils.setUserNonTelco(context, true);
        WarpUtils.setUserTag(context, "gold");
        ArrayList<Campaign> campaigns = new ArrayList<>();
        campaigns.add(new Campaign(new JSONObject("{\"uuid\":\"c\"}")));
        // The same list is set in both caches; logout must leave both getters empty.
        WarplyManagerHelper.setCampaignList(campaigns);
        WarplyManagerHelper.setCarouselList(campaigns);

        Result<JSONObject> result = call(WarplyManager::logout);

        assertEquals(1, result.value.getInt("status"));
        // Logout is local: no request reaches the server, yet the callback still gets status 1.
        assertEquals(0, server.getRequestCount());
        assertFalse(WarpUtils.getUserNonTelco(context));
        assertEquals("", WarpUtils.getUserTag(context));
        assertTrue(WarplyManagerHelper.getCampaignList().isEmpty());
        assertTrue(WarplyManagerHelper.getCarouselList().isEmpty());
        // Both the auth tokens and the client credentials are removed.
        assertNull(db().getAuthValue("access_token"));
        assertNull(db().getClientValue("client_id"));
        // Logout posts its own success event even though nothing was sent.
        assertTrue(events.contains("custom_success_logout_loyalty"));
    }

    @Test
    public void passwordAndOtpCallsPostTheirEndpoints() throws Exception {
        // Four replies for four independent calls, consumed one per call in this order.
        reply("{\"status\":1}", "{\"status\":1}", "{\"status\":1}", "{\"status\":1}");

        assertEquals(1, this.<JSONObject>call(r -> WarplyManager.forgotPassword(new WarplyForgotPasswordRequest().setId("u"), r)).value.getInt("status"));
        // forgotPassword and resetPassword share one path and differ only in their action.
        assertEquals("forgot_password", expect("/api/mobile/v2/app-uuid/password_reset/", null, null).getString("action"));
        assertEquals(1, this.<JSONObject>call(r -> WarplyManager.resetPassword(new WarplyResetPasswordRequest().setToken("k").setPassword("p"), r)).value.getInt("status"));
        assertEquals("reset_password", expect("/api/mobile/v2/app-uuid/password_reset/", null, null).getString("action"));
        assertEquals(1, this.<JSONObject>call(r -> WarplyManager.requestOTP(new WarplyRequestOTPRequest().setMsisdn("69"), r)).value.getInt("status"));
        // The OTP request and its verification go to separate paths, generate and validate.
        assertEquals("69", expect("/api/mobile/v2/app-uuid/generate/", null, null).getString("msisdn"));
        assertEquals(1, this.<JSONObject>call(r -> WarplyManager.verifyOTP(new WarplyVerifyOTPRequest().setMsisdn("69").setOtp("1234"), r)).value.getInt("status"));
        assertEquals("1234", expect("/api/mobile/v2/app-uuid/validate/", null, null).getString("otp"));
    }
}
