package ly.warp.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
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

    protected final MockWebServer server = new MockWebServer();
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
        EventBus.getDefault().unregister(this);
        server.shutdown();
    }

    @Subscribe
    public void onEvent(WarplyEventBusManager event) {
        events.add(event.getDynatraceEvent() != null ? event.getDynatraceEvent().getEventName() : "pacing " + event.getPacingEvent().isVisible());
    }

    protected void reply(String... bodies) {
        for (String body : bodies) {
            server.enqueue(new MockResponse().setBody(body));
        }
    }

    protected void replyStatus(int code) {
        server.enqueue(new MockResponse().setResponseCode(code));
    }

    protected RecordedRequest next() throws InterruptedException {
        return server.takeRequest();
    }

    protected static JSONObject body(RecordedRequest request) throws Exception {
        return new JSONObject(request.getBody().readUtf8());
    }

    protected WarplyDBHelper db() {
        return WarplyDBHelper.getInstance(context);
    }

    /** Idles the main thread, where receivers are called, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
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
