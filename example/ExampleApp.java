/*
 * Runs four library calls under Robolectric one after another and prints how each one ended. run
 * sets up the application context, WorkManager and the library's settings first, because every
 * later request reads them. Each call then goes through print, which gives the call a receiver.
 * print then idles the main looper until that receiver records an answer or about ten seconds
 * pass, and prints the answer. describe turns each result into text according to its runtime type.
 */
package ly.warp.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import ly.warp.sdk.Warply;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.Coupon;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.io.request.WarplyConsumerRequest;
import ly.warp.sdk.io.request.WarplyGetCampaignsRequest;
import ly.warp.sdk.io.request.WarplyLoginRequest;
import ly.warp.sdk.utils.managers.WarplyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: does a host app's part under Robolectric (its application context, WorkManager, the
 * library's init call on the running stand-in, whose base URL is the system property standin.url),
 * then logs in, reads the profile, the campaigns and the user's coupons, and prints what each
 * receiver got. It is not part of the test run; the README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // WorkManager is set up here with a default configuration, before the library is started.
        WorkManager.initialize(app, new Configuration.Builder().build());
        // This must come before the calls below: it stores the base URL, app uuid, API key and web
        // id that every request reads back when it builds its URL and headers.
        Warply.init(app, "example-app", System.getProperty("standin.url"), "example-api-key", "example-web-id");

        // Each print waits for its answer, or for the timeout, before it returns, so the four
        // requests run strictly in order, starting with login.
        this.<org.json.JSONObject>print("login", r -> WarplyManager.login(new WarplyLoginRequest().setId("demo").setPassword("demo"), r));
        this.<ly.warp.sdk.io.models.Consumer>print("getConsumer", r -> WarplyManager.getConsumer(new WarplyConsumerRequest(), r));
        this.<ArrayList<Campaign>>print("getCampaigns", r -> WarplyManager.getCampaigns(new WarplyGetCampaignsRequest(), r));
        // A method reference fits here because this call takes only the receiver.
        this.<CouponList>print("getUserCouponsWithCouponsets", WarplyManager::getUserCouponsWithCouponsets);
    }

    /**
     * The library posts each outcome to the main looper, and Robolectric does not run that looper
     * by itself. The loop below must therefore idle the looper before the receiver can fire.
     */
    private <T> void print(String name, Consumer<CallbackReceiver<T>> call) throws InterruptedException {
        AtomicReference<String> heard = new AtomicReference<>();
        call.accept(new CallbackReceiver<T>() {
            @Override
            public void onSuccess(T result) {
                // If both callbacks were to fire, the later one would overwrite the earlier one,
                // so the printed line is the last answer received.
                heard.set("success: " + describe(result));
            }

            @Override
            public void onFailure(int errorCode) {
                heard.set("failure: " + errorCode);
            }
        });
        // Up to 1000 rounds of idling plus a 10 ms sleep make roughly the 10 s named in the
        // no-answer message. The loop stops at the first round that finds an answer.
        for (int i = 0; heard.get() == null && i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println(name + " -> " + (heard.get() != null ? heard.get() : "no answer in 10 s"));
    }

    /**
     * A Consumer prints as name, surname and email. An ArrayList prints its size and one line per
     * item. Anything else goes through String.valueOf, so a null result prints "null".
     */
    private static String describe(Object result) {
        if (result instanceof ly.warp.sdk.io.models.Consumer) {
            ly.warp.sdk.io.models.Consumer consumer = (ly.warp.sdk.io.models.Consumer) result;
            return consumer.getName() + " " + consumer.getSurname() + " <" + consumer.getEmail() + ">";
        }
        StringBuilder text = new StringBuilder();
        if (result instanceof ArrayList) {
            for (Object item : (ArrayList<?>) result) {
                // Every item that is not a Campaign is cast to Coupon, so a list must hold only
                // campaigns or coupons.
                text.append(item instanceof Campaign ? "\n  campaign " + ((Campaign) item).getTitle() + " (sorting " + ((Campaign) item).getSorting() + ")"
                        : "\n  coupon " + ((Coupon) item).getCoupon() + " " + ((Coupon) item).getName() + ", expires " + ((Coupon) item).getExpiration());
            }
            // For example, two campaigns give "2 items" followed by two indented campaign lines.
            return ((ArrayList<?>) result).size() + " items" + text;
        }
        return String.valueOf(result);
    }
}
