/*
 * Gives each Robolectric test a fresh MockWebServer and points the library at it through
 * Warply.init. A test then queues canned replies and starts a call with a recording receiver. It
 * idles the main looper until that receiver answers, then checks each request the library sent, in
 * order. Events the library posts on the default EventBus are gathered as strings in events while
 * the test runs. The bearer that expect asserts on /oauth paths is the "at" access token that
 * loggedIn stores.
 */
package ly.warp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;

import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.utils.managers.WarplyEventBusManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The host's part under Robolectric: the library started against a MockWebServer, and the events it posts. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    /**
     * Both paths carry the same "app-uuid" that startLibrary passes to Warply.init.
     */
    protected static final String PUBLIC = "/api/mobile/v2/app-uuid/context/";
    protected static final String AUTH = "/oauth/app-uuid/context";

    protected final MockWebServer server = new MockWebServer();
    /**
     * Copy-on-write because onEvent runs on whichever thread posts the event, while the test
     * thread reads the list.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected Context context;

    @Before
    public void startLibrary() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        String url = server.url("/").toString();
        Warply.init(context, "app-uuid", url.substring(0, url.length() - 1), "api-key", "web-id");
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() throws Exception {
        // The default bus outlives the test, so an instance left registered would keep collecting
        // events from later tests.
        EventBus.getDefault().unregister(this);
        server.shutdown();
    }

    @Subscribe
    public void onEvent(WarplyEventBusManager event) {
        // An event carrying a Dynatrace event is recorded by its name; any other is recorded as
        // "pacing true" or "pacing false".
        events.add(event.getDynatraceEvent() != null ? event.getDynatraceEvent().getEventName() : "pacing " + event.getPacingEvent().isVisible());
    }

    protected void reply(String... bodies) {
        for (String body : bodies) {
            // Each queued reply answers one request, in the order queued, with status 200 unless
            // set otherwise.
            server.enqueue(new MockResponse().setBody(body));
        }
    }

    protected void replyStatus(int code) {
        server.enqueue(new MockResponse().setResponseCode(code));
    }

    protected RecordedRequest next() throws InterruptedException {
        // Returns null if no request arrives within 5 seconds.
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    protected static JSONObject body(RecordedRequest request) throws Exception {
        return new JSONObject(request.getBody().readUtf8());
    }

    /** Takes the next request, checks its path (and bearer on /oauth), and returns data[key] or the body. */
    protected JSONObject expect(String path, String key, String action) throws Exception {
        RecordedRequest request = next();
        assertEquals(path, request.getPath());
        if (path.startsWith("/oauth/")) {
            assertEquals("Bearer at", request.getHeader("Authorization"));
        }
        // With a key, the object under it is returned, e.g. key "k" on {"k":{"action":"a"}} gives
        // {"action":"a"}; without a key, the whole body is returned.
        JSONObject data = key != null ? body(request).getJSONObject(key) : body(request);
        if (action != null) {
            assertEquals(action, data.getString("action"));
        }
        return data;
    }

    /** Stores a logged-in user's tokens, "at" and "rt". */
    protected void loggedIn() {
        db().saveClientAccess("cid", "csecret");
        db().saveAuthAccess("at", "rt");
    }

    /** Makes the call with a recording receiver and waits until it is answered. */
    protected <T> Result<T> call(Consumer<CallbackReceiver<T>> call) throws InterruptedException {
        Result<T> result = new Result<>();
        call.accept(result);
        return await(result);
    }

    protected WarplyDBHelper db() {
        return WarplyDBHelper.getInstance(context);
    }

    /** Idles the main thread, where receivers are called, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails the test after 10 seconds. Between checks, idle runs the tasks posted to the main
        // looper, and the sleep gives background request threads time to progress.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    protected <T> Result<T> await(Result<T> result) throws InterruptedException {
        waitFor(() -> result.done);
        return result;
    }

    /** A receiver that records what it heard. */
    protected static class Result<T> implements CallbackReceiver<T> {
        /**
         * Volatile since the callback thread writes these fields and the test thread reads them.
         * done is set last, so once it reads true, value or failure is already visible; failure
         * stays 0 after a success.
         */
        public volatile T value;
        public volatile int failure;
        public volatile boolean done;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onFailure(int errorCode) {
            failure = errorCode;
            done = true;
        }
    }
}
