package ly.warp.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.utils.WarpJSONParser;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyDeviceInfoCollector;
import ly.warp.sdk.utils.WarplyProperty;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The library's start and its wire: an app calls {@link #init} once, then every request goes out
 * as one POST (or one GET) with the loyalty headers, and its JSON reply reaches the receiver on the
 * main thread. A non-2xx reply gives onFailure with the HTTP status; no usable reply gives -1.
 */
public class Warply {

    /**
     * Used for getSingleCampaign, the one request method that is not static.
     */
    public static final Warply INSTANCE = new Warply();

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client shared by every request, so all calls go through one connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Null until init. Static request methods called before init have no context to read settings
     * from.
     */
    private static Context sContext;

    /**
     * Starts the library with the app's context and settings. The base URL is the loyalty
     * server's address, e.g. "https://loyalty.example.com", without a trailing slash.
     */
    public static void init(Context context, String appUuid, String baseUrl, String apiKey, String webId) {
        // Only the application context is kept, so this static field does not hold an activity.
        sContext = context.getApplicationContext();
        WarpUtils.getPreferences(sContext).edit()
                .putString("app_uuid", appUuid)
                .putString("base_url", baseUrl)
                .putString("api_key", apiKey)
                .putString("web_id", webId)
                .apply();
    }

    public static Context getWarplyContext() {
        return sContext;
    }

    /** Posts { microapp: data } to the public context endpoint. */
    public static void postReceiveMicroappData(String microapp, JSONObject data, CallbackReceiver<JSONObject> receiver) {
        postReceiveMicroappData(microapp, false, "context", data, receiver);
    }

    /** Posts { microapp: data } to the endpoint. */
    public static void postReceiveMicroappData(String microapp, boolean auth, String endpoint, JSONObject data, CallbackReceiver<JSONObject> receiver) {
        JSONObject body = new JSONObject();
        try {
            // On a JSON error the trace is printed and the body is still posted without that
            // entry.
            body.put(microapp, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postReceiveMicroappData(auth, endpoint, body, receiver);
    }

    /**
     * Posts data to {baseUrl}/api/mobile/v2/{appUuid}/{endpoint}/, or with auth to
     * {baseUrl}/oauth/{appUuid}/{endpoint} with the stored access token as bearer.
     */
    public static void postReceiveMicroappData(boolean auth, String endpoint, JSONObject data, CallbackReceiver<JSONObject> receiver) {
        String url = WarplyProperty.getBaseUrl(sContext) + (auth
                ? "/oauth/" + WarplyProperty.getAppUuid(sContext) + "/" + endpoint
                : "/api/mobile/v2/" + WarplyProperty.getAppUuid(sContext) + "/" + endpoint + "/");
        Request.Builder request = headers(sContext).url(url).post(RequestBody.create(data.toString(), JSON));
        if (auth) {
            // With no stored token, getAuthValue gives null and the header is sent as "Bearer
            // null".
            request.header("Authorization", "Bearer " + WarplyDBHelper.getInstance(sContext).getAuthValue("access_token"));
        }
        send(request.build(), receiver);
    }

    /**
     * GETs the url with the loyalty headers and hands its JSON reply on. A null context means the
     * one given at init; a null tag tags the request with its url.
     */
    public void getSingleCampaign(Context context, String url, CallbackReceiver<JSONObject> receiver, Object tag) {
        send(headers(context != null ? context : sContext).url(url).tag(tag != null ? tag : url).get().build(), receiver);
    }

    private static Request.Builder headers(Context context) {
        // The stamp is computed once because the same string is both sent as loyalty-date and
        // signed. "hh" is a 12-hour clock with no AM/PM mark.
        String timeStamp = android.text.format.DateFormat.format("yyyy-MM-dd hh:mm:ss", System.currentTimeMillis()).toString();
        return new Request.Builder()
                .header("loyalty-date", timeStamp)
                .header("loyalty-bundle-id", "android:" + context.getPackageName())
                .header("unique-device-id", new WarplyDeviceInfoCollector(context).getUniqueDeviceId())
                .header("channel", "mobile")
                .header("loyalty-web-id", WarpUtils.getWebId(context))
                .header("loyalty-signature", WarpUtils.produceSignature(WarpUtils.getApiKey(context) + timeStamp));
    }

    private static void send(Request request, CallbackReceiver<JSONObject> receiver) {
        // OkHttp runs these callbacks on its own threads, which is why every outcome is posted to
        // the main thread.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WarpUtils.log("[WARP Trace] " + request.url() + " failed: " + e);
                onMain(() -> receiver.onFailure(-1));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it. This happens before the status
                // check, so failed replies are drained too.
                String body = response.body() != null ? response.body().string() : null;
                JSONObject json = WarpJSONParser.getJSONFromString(body);
                // Status comes first, so an error reply that carries JSON still reports its HTTP
                // code. A 2xx reply that is not JSON gives -1.
                if (!response.isSuccessful()) {
                    onMain(() -> receiver.onFailure(response.code()));
                } else if (json == null) {
                    onMain(() -> receiver.onFailure(-1));
                } else {
                    onMain(() -> receiver.onSuccess(json));
                }
            }
        });
    }

    /**
     * The receiver is always called later on the main thread, never inside the call that sent the
     * request.
     */
    private static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
