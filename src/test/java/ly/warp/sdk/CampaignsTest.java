/*
 * Exercises the campaign, sharing and pacing calls of WarplyManager against a stub server, with a
 * logged-in session set up before each test. Each test queues canned JSON replies in the order the
 * calls will consume them and runs the call through the base class's callback helper. It then
 * checks the parsed result, the shared lists held by WarplyManagerHelper, the requests the server
 * received and the analytics events posted. The last test drives the step-counting service through
 * Robolectric's sensor and service shadows instead of a direct call.
 */
package ly.warp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import java.util.ArrayList;

import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.PacingDetails;
import ly.warp.sdk.io.request.CosmoteCouponSharingRequest;
import ly.warp.sdk.io.request.CosmoteRetrieveSharingRequest;
import ly.warp.sdk.io.request.CosmoteSharingRequest;
import ly.warp.sdk.io.request.PacingCalculateRequest;
import ly.warp.sdk.io.request.PacingDetailsRequest;
import ly.warp.sdk.io.request.WarplyGetCampaignsRequest;
import ly.warp.sdk.services.WarplyHealthService;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.managers.WarplyManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import okhttp3.mockwebserver.RecordedRequest;

public class CampaignsTest extends ServerTestBase {

    /**
     * Minimal reply body with status 1, which every call in this file accepts as success.
     */
    private static final String OK = "{\"status\":1}";

    /**
     * Wraps campaign objects in the envelope the campaign calls parse: status, then
     * context.mapp_campaigns.result. With no arguments it gives an empty result array, which the
     * single-campaign test uses as an empty personalized reply.
     */
    static String campaigns(String... items) {
        return "{\"status\":1,\"context\":{\"mapp_campaigns\":{\"result\":[" + String.join(",", items) + "]}}}";
    }

    /**
     * Builds one campaign object. A null extraFields leaves out the extra_fields key instead of
     * writing null, so campaign("n", 5, null) gives an object with only uuid and sorting.
     */
    static String campaign(String uuid, int sorting, String extraFields) {
        return "{\"uuid\":\"" + uuid + "\",\"sorting\":" + sorting + (extraFields != null ? ",\"extra_fields\":" + extraFields : "") + "}";
    }

    @Before
    public void logIn() {
        loggedIn();
    }

    @Test
    public void getCampaignsMergesSortsCachesAndKeepsLoyaltyOnce() throws Exception {
        // The first reply answers the campaigns endpoint and the second answers the personalized
        // one, in the order the two expectations at the end of the test check them.
        reply(campaigns(campaign("a", 2, "{}"), campaign("t", 1, "{\"type\":\"ccms\"}"), campaign("n", 5, null),
                        "{\"uuid\":\"q\",\"sorting\":0,\"offer_category\":\"questionnaire\",\"extra_fields\":{\"carousel\":true}}"),
                campaigns(campaign("b", 2, "{\"carousel\":true}"), campaign("a", 4, "{}")));

        Result<ArrayList<Campaign>> result = call(r -> WarplyManager.getCampaigns(new WarplyGetCampaignsRequest(), r));

        // Of the six campaigns received, only a and b come back. t, n, q and the second copy of a
        // are dropped, and the kept a carries sorting 2 from the first reply rather than 4.
        assertEquals(2, result.value.size());
        assertEquals("a", result.value.get(0).getUuid());
        assertEquals(2, result.value.get(0).getSorting());
        assertEquals("b", result.value.get(1).getUuid());
        // The helper's cache keeps all six, the duplicate a included, ordered so that q with
        // sorting 0 comes first. The carousel list holds the two marked carousel, q and b.
        assertEquals(6, WarplyManagerHelper.getCampaignList().size());
        assertEquals("q", WarplyManagerHelper.getCampaignList().get(0).getUuid());
        assertEquals(2, WarplyManagerHelper.getCarouselList().size());
        expect("/api/mobile/v2/app-uuid/campaigns/", "campaigns", "retrieve");
        expect("/oauth/app-uuid/campaignsPersonalized", "campaigns", "retrieve");
    }

    @Test
    public void getSingleCampaignReadsTheSessionRefreshesAndRunsTheWorker() throws Exception {
        // WorkManager has to be initialized in the test context before the call, because the test
        // waits on the refresh the call goes on to run.
        WorkManager.initialize(context, new Configuration.Builder().build());
        // The replies answer, in order, the session read, the campaigns list and an empty
        // personalized list, so the cache ends with the single campaign a.
        reply(OK, campaigns(campaign("a", 1, "{}")), campaigns());

        WarplyManager.getSingleCampaign("s1");

        // getSingleCampaign takes no callback and returns before its requests finish, so the test
        // polls for the refresh event before reading the recorded requests.
        waitFor(() -> events.contains("campaigns_refreshed"));
        RecordedRequest session = next();
        assertEquals("GET", session.getMethod());
        assertEquals("/api/session/s1", session.getPath());
        assertEquals("en", expect("/api/mobile/v2/app-uuid/campaigns/", "campaigns", "retrieve").getString("language"));
        assertEquals("custom_success_read_campaign_loyalty", events.get(0));
        assertEquals(1, WarplyManagerHelper.getCampaignList().size());
    }

    @Test
    public void makeGetRequestSendsAGet() throws Exception {
        reply("pong");

        // The call takes a full URL, here pointed at the stub server. The query string must arrive
        // unchanged, and the loyalty-web-id header is still added.
        WarplyManager.makeGetRequest(server.url("/ping?x=1").toString());

        RecordedRequest request = next();
        assertEquals("GET", request.getMethod());
        assertEquals("/ping?x=1", request.getPath());
        assertEquals("web-id", request.getHeader("loyalty-web-id"));
    }

    @Test
    public void sharingCallsPostTheirActions() throws Exception {
        // There is one status-1 reply for each sharing call, and each request body must carry the
        // field set on its request object.
        reply(OK, OK, OK);

        assertEquals(1, this.<JSONObject>call(r -> WarplyManager.cosmoteSharing(new CosmoteSharingRequest().setSharingId("sh"), r)).value.getInt("status"));
        assertEquals("sh", expect(AUTH, "consumer_data", "sharing").getString("sharing_id"));
        assertEquals(1, this.<JSONObject>call(r -> WarplyManager.cosmoteRetrieveSharing(new CosmoteRetrieveSharingRequest().setAccept(true), r)).value.getInt("status"));
        assertTrue(expect(AUTH, "consumer_data", "retrieve_sharing").getBoolean("accept"));
        assertEquals(1, this.<JSONObject>call(r -> WarplyManager.cosmoteCouponSharing(new CosmoteCouponSharingRequest().setCoupon("c1"), r)).value.getInt("status"));
        assertEquals("c1", expect(AUTH, "coupon", "share_coupon").getString("coupon"));
    }

    @Test
    public void pacingDetailsAreReadAndSet() throws Exception {
        // The first reply answers the details read with a result object holding steps and goal;
        // the second answers the save.
        reply("{\"status\":1,\"result\":{\"steps\":1200,\"goal\":8000}}", OK);

        Result<PacingDetails> details = call(r -> WarplyManager.getPacingDetails(new PacingDetailsRequest(), r));
        assertEquals(8000, details.value.getGoal());
        expect(AUTH, "pacing", "get_details");
        assertEquals(1, this.<JSONObject>call(r -> WarplyManager.setPacingDetails(new PacingCalculateRequest().setSteps(30), r)).value.getInt("status"));
        assertEquals(30, expect(AUTH, "pacing", "calculate").getInt("steps"));
        // The save's success event is the second event posted in this test.
        assertEquals("custom_success_save_pacing_loyalty", events.get(1));
    }

    @Test
    public void stepsServiceReportsCountedStepsUntilDestroyed() throws Exception {
        // Registers a step-counter sensor with the shadow SensorManager so the service has one to
        // listen to.
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        reply(OK);

        // Creating and starting the service must promote it to the foreground with a notification.
        ServiceController<WarplyHealthService> service = Robolectric.buildService(WarplyHealthService.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // Two cumulative counter readings, 100 and then 130. The service must report the
        // difference, 30, not the raw count.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{100}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{130}).build());

        assertEquals(30, expect(AUTH, "pacing", "calculate").getInt("steps"));
        // After destroy, the service must no longer be registered as a sensor listener.
        service.destroy();
        assertFalse(shadowOf(sensors).hasListener(service.get()));
    }
}
