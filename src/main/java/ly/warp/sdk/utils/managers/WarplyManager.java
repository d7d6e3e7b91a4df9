/*
 * Static entry points that send loyalty requests through Warply.postReceiveMicroappData, or
 * through Retrofit for one coupon chain, and hand parsed results or raw JSON to a
 * CallbackReceiver. Most calls that send the auth flag recover from a 401 the same way:
 * refreshToken stores a new token pair through WarplyDBHelper, and when it reports status 1 the
 * same public method is called again with the same request and receiver. Login and register run
 * login or register, then authorize, then tokenAuthorize, and the credentials each step saves are
 * what later authenticated calls depend on; verifyTicket and the user lookup store tokens taken
 * straight from their replies instead. Many callbacks post success or error event models on the
 * default EventBus before answering the caller. Several results are also cached in
 * WarplyManagerHelper, such as campaigns, carousel entries, couponsets, merchants, coupons and the
 * consumer, so other code can read them without a new request.
 */
package ly.warp.sdk.utils.managers;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ly.warp.sdk.Warply;
import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.io.callbacks.AddressHook;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.callbacks.CardsHook;
import ly.warp.sdk.io.callbacks.ContactHook;
import ly.warp.sdk.io.callbacks.ContentHook;
import ly.warp.sdk.io.callbacks.CouponsHook;
import ly.warp.sdk.io.callbacks.CouponsetsHook;
import ly.warp.sdk.io.callbacks.MerchantCategoriesHook;
import ly.warp.sdk.io.callbacks.MerchantsHook;
import ly.warp.sdk.io.callbacks.NewCampaignsHook;
import ly.warp.sdk.io.callbacks.PacingDetailsHook;
import ly.warp.sdk.io.callbacks.PointsHook;
import ly.warp.sdk.io.callbacks.ProductsHook;
import ly.warp.sdk.io.callbacks.SharingHook;
import ly.warp.sdk.io.callbacks.TagsCategoriesHook;
import ly.warp.sdk.io.callbacks.TagsHook;
import ly.warp.sdk.io.callbacks.TransactionsHook;
import ly.warp.sdk.io.models.AddressList;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.Card;
import ly.warp.sdk.io.models.CardList;
import ly.warp.sdk.io.models.Consumer;
import ly.warp.sdk.io.models.ContentList;
import ly.warp.sdk.io.models.Coupon;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.io.models.CouponModel;
import ly.warp.sdk.io.models.CouponRequestModel;
import ly.warp.sdk.io.models.Couponset;
import ly.warp.sdk.io.models.CouponsetModel;
import ly.warp.sdk.io.models.CouponsetRequestModel;
import ly.warp.sdk.io.models.CouponsetsList;
import ly.warp.sdk.io.models.LoyaltySDKDynatraceEventModel;
import ly.warp.sdk.io.models.Merchant;
import ly.warp.sdk.io.models.MerchantCategoriesList;
import ly.warp.sdk.io.models.MerchantList;
import ly.warp.sdk.io.models.MerchantModel;
import ly.warp.sdk.io.models.MerchantsRequestModel;
import ly.warp.sdk.io.models.PacingDetails;
import ly.warp.sdk.io.models.PointsList;
import ly.warp.sdk.io.models.ProductList;
import ly.warp.sdk.io.models.SharingList;
import ly.warp.sdk.io.models.TagsCategoriesList;
import ly.warp.sdk.io.models.TagsList;
import ly.warp.sdk.io.models.TransactionsList;
import ly.warp.sdk.io.models.WarplyPacingEventModel;
import ly.warp.sdk.io.request.CosmoteCouponSharingRequest;
import ly.warp.sdk.io.request.CosmotePostEventRequest;
import ly.warp.sdk.io.request.CosmoteRetrieveSharingRequest;
import ly.warp.sdk.io.request.CosmoteSharingRequest;
import ly.warp.sdk.io.request.CosmoteSubmitOrderRequest;
import ly.warp.sdk.io.request.PacingCalculateRequest;
import ly.warp.sdk.io.request.PacingDetailsRequest;
import ly.warp.sdk.io.request.WarplyAddAddressRequest;
import ly.warp.sdk.io.request.WarplyAddCardRequest;
import ly.warp.sdk.io.request.WarplyAuthorizeRequest;
import ly.warp.sdk.io.request.WarplyChangePasswordRequest;
import ly.warp.sdk.io.request.WarplyConsumerRequest;
import ly.warp.sdk.io.request.WarplyContactRequest;
import ly.warp.sdk.io.request.WarplyContentRequest;
import ly.warp.sdk.io.request.WarplyCosmoteUserRequest;
import ly.warp.sdk.io.request.WarplyDeleteAddressRequest;
import ly.warp.sdk.io.request.WarplyDeleteCardRequest;
import ly.warp.sdk.io.request.WarplyEditAddressRequest;
import ly.warp.sdk.io.request.WarplyEditConsumerRequest;
import ly.warp.sdk.io.request.WarplyForgotPasswordRequest;
import ly.warp.sdk.io.request.WarplyGetAddressRequest;
import ly.warp.sdk.io.request.WarplyGetCampaignsRequest;
import ly.warp.sdk.io.request.WarplyGetCardsRequest;
import ly.warp.sdk.io.request.WarplyGetCouponsetsRequest;
import ly.warp.sdk.io.request.WarplyIntegrationRequest;
import ly.warp.sdk.io.request.WarplyLoginRequest;
import ly.warp.sdk.io.request.WarplyMerchantCategoriesRequest;
import ly.warp.sdk.io.request.WarplyMerchantsRequest;
import ly.warp.sdk.io.request.WarplyPointHistoryRequest;
import ly.warp.sdk.io.request.WarplyProductsRequest;
import ly.warp.sdk.io.request.WarplyRedeemCouponRequest;
import ly.warp.sdk.io.request.WarplyRedeemProductRequest;
import ly.warp.sdk.io.request.WarplyRefreshTokenRequest;
import ly.warp.sdk.io.request.WarplyRegisterRequest;
import ly.warp.sdk.io.request.WarplyRequestOTPRequest;
import ly.warp.sdk.io.request.WarplyResetPasswordRequest;
import ly.warp.sdk.io.request.WarplySharingHistoryRequest;
import ly.warp.sdk.io.request.WarplyTagsCategoriesRequest;
import ly.warp.sdk.io.request.WarplyTagsRequest;
import ly.warp.sdk.io.request.WarplyTokenAuthorizeRequest;
import ly.warp.sdk.io.request.WarplyTransactionHistoryRequest;
import ly.warp.sdk.io.request.WarplyUploadConsumerPhotoRequest;
import ly.warp.sdk.io.request.WarplyUserCouponsRequest;
import ly.warp.sdk.io.request.WarplyValidateCouponRequest;
import ly.warp.sdk.io.request.WarplyVerifyOTPRequest;
import ly.warp.sdk.io.request.WarplyVerifyTicketRequest;
import ly.warp.sdk.io.volley.ApiClient;
import ly.warp.sdk.io.volley.ApiService;
import ly.warp.sdk.services.EventCampaignService;
import ly.warp.sdk.services.WarplyHealthService;
import ly.warp.sdk.utils.WarpJSONParser;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyDeviceInfoCollector;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.WarplyProperty;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WarplyManager {

    /**
     * Catalogue read from the "products" microapp through the three-argument
     * postReceiveMicroappData, which takes no boolean flag, unlike the authenticated calls further
     * down that pass true. Nothing here handles a 401. ProductsHook receives the caller's receiver
     * and the request signature, so turning the reply into a ProductList happens inside the hook,
     * not in this method.
     */
    public static void getProducts(WarplyProductsRequest request, final CallbackReceiver<ProductList> receiver) {
        WarpUtils.log("************* WARPLY Microapp ********************");
        WarpUtils.log("[WARP Trace] Products Microapp is active");
        WarpUtils.log("**************************************************");

        // A null request is replaced by a default one before toJson and getSignature are read, so
        // callers may pass null. The other catalogue methods near here repeat the same
        // reassignment, each with its own request class.
        request = request != null ? request : new WarplyProductsRequest();

        Warply.postReceiveMicroappData("products", request.toJson(), new ProductsHook(receiver, request.getSignature()));
    }

    /**
     * Same shape as getProducts, aimed at the "shops" microapp, with MerchantsHook producing the
     * MerchantList. getMerchantsMultilingual posts to the same microapp and differs only in the
     * default request it builds when given null.
     */
    public static void getMerchants(WarplyMerchantsRequest request, final CallbackReceiver<MerchantList> receiver) {
        WarpUtils.log("************* WARPLY Microapp ********************");
        WarpUtils.log("[WARP Trace] Shops Microapp is active");
        WarpUtils.log("**************************************************");

        request = request != null ? request : new WarplyMerchantsRequest();

        Warply.postReceiveMicroappData("shops", request.toJson(), new MerchantsHook(receiver, request.getSignature()));
    }

    /**
     * Content lookup on the "content" microapp. The request's signature is handed to ContentHook
     * together with the receiver, and any status handling for the reply lives in that hook.
     */
    public static void getContent(WarplyContentRequest request, final CallbackReceiver<ContentList> receiver) {
        WarpUtils.log("************* WARPLY Microapp ********************");
        WarpUtils.log("[WARP Trace] Content Microapp is active");
        WarpUtils.log("**************************************************");

        request = request != null ? request : new WarplyContentRequest();

        Warply.postReceiveMicroappData("content", request.toJson(), new ContentHook(receiver, request.getSignature()));
    }

    /**
     * Posts to "shops", the same microapp getMerchants uses. Only the request body and the hook
     * differ, and MerchantCategoriesHook is what gives a MerchantCategoriesList rather than
     * merchants.
     */
    public static void getMerchantCategories(WarplyMerchantCategoriesRequest request, CallbackReceiver<MerchantCategoriesList> receiver) {
        WarpUtils.log("************* WARPLY Microapp ********************");
        WarpUtils.log("[WARP Trace] ShopCategories Microapp is active");
        WarpUtils.log("**************************************************");

        request = request != null ? request : new WarplyMerchantCategoriesRequest();

        Warply.postReceiveMicroappData("shops", request.toJson(), new MerchantCategoriesHook(receiver, request.getSignature()));
    }

    /**
     * Reads tag categories from the "tags" microapp. getTags uses the same microapp and logs the
     * same trace text, so the log alone does not tell the two calls apart.
     */
    public static void getTagsCategories(WarplyTagsCategoriesRequest request, CallbackReceiver<TagsCategoriesList> receiver) {
        WarpUtils.log("************* WARPLY Microapp ********************");
        WarpUtils.log("[WARP Trace] TagsCategories Microapp is active");
        WarpUtils.log("**************************************************");

        request = request != null ? request : new WarplyTagsCategoriesRequest();

        Warply.postReceiveMicroappData("tags", request.toJson(), new TagsCategoriesHook(receiver, request.getSignature()));
    }

    /**
     * Tag list counterpart of getTagsCategories: same "tags" microapp, a different request class,
     * and TagsHook building the TagsList.
     */
    public static void getTags(WarplyTagsRequest request, CallbackReceiver<TagsList> receiver) {
        WarpUtils.log("************* WARPLY Microapp ********************");
        WarpUtils.log("[WARP Trace] TagsCategories Microapp is active");
        WarpUtils.log("**************************************************");

        request = request != null ? request : new WarplyTagsRequest();

        Warply.postReceiveMicroappData("tags", request.toJson(), new TagsHook(receiver, request.getSignature()));
    }

    /**
     * Contact submission through the "contact" microapp. Unlike the JSON-returning calls further
     * down, this method reads no status field itself; any such check lives in ContactHook.
     */
    public static void sendContact(WarplyContactRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Microapp ********************");
        WarpUtils.log("[WARP Trace] Contact Microapp is active");
        WarpUtils.log("**************************************************");

        request = request != null ? request : new WarplyContactRequest();

        Warply.postReceiveMicroappData("contact", request.toJson(), new ContactHook(receiver, request.getSignature()));
    }

    /**
     * First step of the login chain: login, then authorize, then tokenAuthorize. The auth flag is
     * false for this step and for both later ones. The receiver hears back only once the token
     * step finishes or some step fails, so a caller sees one outcome for all three requests.
     */
    public static void login(final WarplyLoginRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Login Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Login Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(false, "login", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(final JSONObject result) {

                // A reply without "status" reads as 2, the generic failure code this class uses,
                // so a malformed reply goes to onFailure(2) and is not mistaken for success.
                int status = result.optInt("status", 2);

                if (status == 1) {

                    // The client id and secret from the login reply are stored before authorize is
                    // called. Missing keys are saved as empty strings rather than skipped, so an
                    // incomplete reply overwrites any earlier client record.
                    WarplyDBHelper.getInstance(Warply.getWarplyContext()).saveClientAccess(
                            result.optString("client_id", ""),
                            result.optString("client_secret", "")
                    );

                    // The original login JSON becomes the initial data and the whole reply becomes
                    // the authorize data. The same reply object is also passed as receivedData,
                    // which authorize later extends with the server's "code" before handing it to
                    // the token step.
                    WarplyManager.authorize(new WarplyAuthorizeRequest()
                            .setInitialData(request.toJson())
                            .setAuthorizeData(result)
                            .setIsRegister(false), result, false, receiver);

                } else {
                    // A status other than 1 is forwarded unchanged as the error code, so callers
                    // see the server's own status value and not a fixed code.
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // Transport failures skip the authorize step and reach the caller with whatever
                // code postReceiveMicroappData reported.
                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * Second step shared by login and register. It posts to "web_authorize" and, when the reply
     * carries "code", copies that code into receivedData and moves on to tokenAuthorize.
     * isRegister is passed on to the token request. It is private because it depends on
     * receivedData being the reply that login or register just received.
     */
    private static void authorize(WarplyAuthorizeRequest request, final JSONObject receivedData, final boolean isRegister, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Authorize Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Authorize Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(false, "web_authorize", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                // Success here is judged only by the presence of "code", not by a status field. A
                // reply without it ends the chain with onFailure(2) and no tokens are requested.
                if (result.has("code")) {
                    try {
                        // putOpt writes into the caller's JSONObject, so the login or register
                        // reply is changed in place. If it throws, the trace is printed and
                        // tokenAuthorize still runs, just without the code.
                        receivedData.putOpt("code", result.optString("code"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // tokenAuthorize answers the original receiver directly, so this callback adds
                    // no further wrapping around the final outcome.
                    WarplyManager.tokenAuthorize(new WarplyTokenAuthorizeRequest()
                            .setAuthorizeData(receivedData)
                            .setIsRegister(isRegister), receiver);

                } else {
                    // Missing code ends the chain with the generic failure 2; the client
                    // credentials saved by login or register stay stored.
                    receiver.onFailure(2);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * Last step of login and register. It posts to "token" and, when the reply has "token_type",
     * stores the access and refresh tokens through WarplyDBHelper. The receiver gets a new object
     * holding only status 1 and "Success" instead of the reply, so the tokens do not leave this
     * method through the callback.
     */
    private static void tokenAuthorize(WarplyTokenAuthorizeRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Token Authorize Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Token Authorize Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(false, "token", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                // token_type is the success marker. A reply without it ends as onFailure(2) and
                // nothing is saved, even if the server answered without a transport error.
                if (result.has("token_type")) {

                    // Missing token fields are saved as empty strings. getUserCouponsRetro later
                    // reads the stored access_token for its bearer header, so whatever lands here
                    // is what it sends.
                    WarplyDBHelper.getInstance(Warply.getWarplyContext()).saveAuthAccess(
                            result.optString("access_token", ""),
                            result.optString("refresh_token", "")
                    );

                    // The answer is built fresh so that callers, including the retry logic
                    // elsewhere in this class, only ever test a status of 1 here.
                    JSONObject newResult = new JSONObject();

                    try {
                        newResult.putOpt("status", 1);
                        newResult.putOpt("message", "Success");

                        // onSuccess is called inside the try, so a JSONException while building
                        // newResult is reported as failure 2 instead.
                        receiver.onSuccess(newResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        receiver.onFailure(2);
                    }
                } else {
                    receiver.onFailure(2);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * Refresh step that every 401 handler in this class calls. It posts a
     * WarplyRefreshTokenRequest to the same "token" endpoint as tokenAuthorize and stores the new
     * token pair. Callers test the returned status for 1 before retrying their own request, so the
     * success object built here is what allows a retry to start.
     */
    private static void refreshToken(WarplyRefreshTokenRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Refresh Authorize Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Refresh Authorize Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(false, "token", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                // Same success marker as tokenAuthorize. Without "token_type" the stored tokens
                // stay as they were and the caller gets failure 2, which stops its retry.
                if (result.has("token_type")) {

                    WarplyDBHelper.getInstance(Warply.getWarplyContext()).saveAuthAccess(
                            result.optString("access_token", ""),
                            result.optString("refresh_token", "")
                    );

                    JSONObject newResult = new JSONObject();

                    try {
                        newResult.putOpt("status", 1);
                        newResult.putOpt("message", "Success");

                        // The success event is posted before the receiver runs, and thus before
                        // any retry the caller starts from that receiver.
                        LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                        dynatraceEvent.setEventName("custom_success_refresh_token_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                        receiver.onSuccess(newResult);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                        dynatraceEvent.setEventName("custom_error_refresh_token_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                        receiver.onFailure(2);
                    }
                } else {

                    // Reply lacking the token marker: an error event, then failure 2, and the
                    // stored tokens are left untouched.
                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_refresh_token_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(2);
                }
            }

            @Override
            public void onFailure(int errorCode) {

                // The error event is posted for every transport failure, before the 401 check
                // below decides whether stored records are removed.
                LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                dynatraceEvent.setEventName("custom_error_refresh_token_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                // Every failure reaches the receiver; only a 401 also clears the stored auth and
                // client records.
                if (errorCode == 401) {
                    WarplyDBHelper.getInstance(Warply.getWarplyContext()).deleteAuth();
                    WarplyDBHelper.getInstance(Warply.getWarplyContext()).deleteClient();
                }
                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * Registration. With autologin set, a status-1 reply runs the same authorize and token steps
     * as login, with isRegister true. Without it the caller just gets a success object and nothing
     * is stored, so a separate login is needed before authenticated calls can work.
     */
    public static void register(final WarplyRegisterRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Register Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Register Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(false, "register", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(final JSONObject result) {

                // A missing status reads as 2, as in login.
                int status = result.optInt("status", 2);

                if (status == 1) {

                    // getAutologin chooses between the two paths; only the autologin path writes
                    // client credentials and continues to authorize.
                    if (request.getAutologin()) {

                        WarplyDBHelper.getInstance(Warply.getWarplyContext()).saveClientAccess(
                                result.optString("client_id", ""),
                                result.optString("client_secret", "")
                        );

                        // The register JSON serves as the initial data, and the reply is both the
                        // authorize data and the object that will receive the server's code.
                        WarplyManager.authorize(new WarplyAuthorizeRequest()
                                .setInitialData(request.toJson())
                                .setAuthorizeData(result)
                                .setIsRegister(true), result, true, receiver);

                    } else {

                        // Without autologin the server reply is not passed on; the caller only
                        // learns that registration succeeded.
                        JSONObject newResult = new JSONObject();

                        try {
                            newResult.putOpt("status", 1);
                            newResult.putOpt("message", "Success");

                            receiver.onSuccess(newResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            receiver.onFailure(2);
                        }
                    }

                } else {
                    // Server status forwarded as the error code, matching login.
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * Loads the signed-in user's profile from the "context" path with the auth flag true. A
     * status-1 reply must contain a "result" object, which becomes the Consumer. A 401 refreshes
     * the tokens and calls getConsumer again with the same request and receiver, the recovery
     * pattern that the authenticated methods below repeat.
     */
    public static void getConsumer(final WarplyConsumerRequest request, final CallbackReceiver<Consumer> receiver) {
        WarpUtils.log("************* WARPLY Consumer Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Consumer Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);

                if (status == 1) {


                    // The success event is posted as soon as status is 1, before the "result"
                    // object is checked, so a later failure 2 can follow a success event.
                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_success_profile_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    // The reply is replaced by its "result" child; when that is missing the call
                    // fails with 2 even though status was 1.
                    result = result.optJSONObject("result");

                    if (result == null) {
                        receiver.onFailure(2);
                        return;
                    }

                    // Consumer is built from the result object alone; the outer status and any
                    // other top-level fields are dropped.
                    receiver.onSuccess(new Consumer(result));
                } else {

                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_profile_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {

                // 401 handling: refreshToken runs, and only a refresh reporting status 1 leads to
                // a fresh getConsumer call. Each new 401 repeats the cycle; it stops once a call
                // returns some other outcome or the refresh itself fails.
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.getConsumer(request, receiver);
                            } else {
                                // The refresh ran but did not report 1; its status becomes the
                                // error code for the profile request.
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {

                    // Only non-401 failures post the profile error event. On the 401 path,
                    // refreshToken's own events are the only ones posted.
                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_profile_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Local sign-out with no request sent. It resets the nonTelco flag and user tag, clears the
     * loyalty campaign cache, deletes the stored auth and client records, and then reports a
     * success object.
     */
    public static void logout(final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Logout ********************");
        WarpUtils.log("[WARP Trace] WARPLY Logout is active");
        WarpUtils.log("**************************************************");

        // These are the flags that verifyTicket and the user lookup further down set from profile
        // metadata; without this reset they would keep the previous user's values.
        WarpUtils.setUserNonTelco(Warply.getWarplyContext(), false);
        WarpUtils.setUserTag(Warply.getWarplyContext(), "");

        // Campaigns cached for the signed-in user are dropped so the next user does not see them.
        WarplyManagerHelper.clearCCMSLoyaltyCampaigns();

        // Both the token record and the client credentials go, so the next authenticated call has
        // no stored auth to send and a new login or ticket verification is needed.
        WarplyDBHelper.getInstance(Warply.getWarplyContext()).deleteAuth();
        WarplyDBHelper.getInstance(Warply.getWarplyContext()).deleteClient();

        JSONObject newResult = new JSONObject();

        try {
            newResult.putOpt("status", 1);
            newResult.putOpt("message", "Success");

            LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
            dynatraceEvent.setEventName("custom_success_logout_loyalty");

            EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

            receiver.onSuccess(newResult);
        } catch (JSONException e) {
            e.printStackTrace();

            LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
            dynatraceEvent.setEventName("custom_error_logout_loyalty");

            EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

            receiver.onFailure(2);
        }
    }

    /**
     * Password change on "change_password" with the auth flag true. A status-1 reply is passed on
     * whole, any other status becomes the error code, and a 401 goes through a refresh before the
     * method calls itself again.
     */
    public static void changePassword(final WarplyChangePasswordRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Change Password Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Change Password Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(true, "change_password", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                // Missing status reads as 2 and goes to onFailure(2).
                int status = result.optInt("status", 2);

                if (status == 1) {
                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {

                // Retry path: the same request object is sent again after a refresh, so its JSON
                // must still be valid for a second send.
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.changePassword(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Profile update. It posts to "context", the same path getConsumer reads from, so the request
     * JSON alone separates a read from an edit. The raw reply reaches the caller on status 1, and
     * this method does not update the consumer cached in WarplyManagerHelper.
     */
    public static void editConsumer(final WarplyEditConsumerRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Edit Consumer Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Edit Consumer Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);

                if (status == 1) {
                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {

                // Expired token: refresh, then repeat editConsumer with the unchanged request and
                // receiver.
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.editConsumer(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Photo upload to "handle_image". The auth flag is false, unlike the other profile calls, yet
     * a 401 still triggers the refresh-and-retry cycle, so the flag alone does not decide whether
     * a call can recover from an expired token.
     */
    public static void uploadConsumerPhoto(final WarplyUploadConsumerPhotoRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Upload Consumer Photo Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Upload Consumer Photo Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(false, "handle_image", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);

                if (status == 1) {
                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {

                // A 401 here means the server rejected the stored token even though the flag was
                // false; the retry sends the same photo request again.
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.uploadConsumerPhoto(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Adds a card. It uses the five-argument overload, which puts "cards" in front of the auth
     * flag and the "context" path. The reply's "result" object becomes the Card, and a status-1
     * reply without it fails with 2.
     */
    public static void addCard(final WarplyAddCardRequest request, final CallbackReceiver<Card> receiver) {
        WarpUtils.log("************* WARPLY Add Card Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Add Card Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData("cards", true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);

                if (status == 1) {

                    // Only the nested result object is parsed; the outer status has already been
                    // checked.
                    result = result.optJSONObject("result");

                    if (result == null) {
                        receiver.onFailure(2);
                        return;
                    }

                    receiver.onSuccess(new Card(result));
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {

                // Same refresh-and-retry as the other authenticated calls; a card that was added
                // just before a 401 would be sent again by the retry.
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.addCard(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Lists stored cards. Here the retry logic lives inside the receiver handed to CardsHook, so a
     * 401 reported by the hook leads to a refresh and a new getCards call, while success passes
     * the hook's CardList straight through.
     */
    public static void getCards(final WarplyGetCardsRequest request, final CallbackReceiver<CardList> receiver) {
        WarpUtils.log("************* WARPLY Get Cards Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Get Cards Request is active");
        WarpUtils.log("**************************************************");

        // The inner receiver is what CardsHook calls, so anything added to it runs before the
        // caller's receiver; the signature rides along as the hook's second argument.
        Warply.postReceiveMicroappData("cards", true, "context", request.toJson(), new CardsHook(new CallbackReceiver<CardList>() {

            @Override
            public void onSuccess(CardList result) {
                receiver.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode) {

                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.getCards(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        }, request.getSignature()));
    }

    /**
     * Deletes a card through the same "cards" and "context" route as addCard; on status 1 the
     * reply goes to the caller whole.
     */
    public static void deleteCard(final WarplyDeleteCardRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Delete Card Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Delete Card Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData("cards", true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);

                if (status == 1) {
                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {

                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.deleteCard(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Ticket-based sign-in. It clears profile-derived state, posts to "verify" without the auth
     * flag and, on success, stores client and auth tokens taken from the reply's "tokens" object
     * rather than running the authorize and token steps. The caller is told of success at once,
     * and a getConsumer call then refreshes the cached profile and may start WarplyHealthService.
     */
    public static void verifyTicket(WarplyVerifyTicketRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Verify Ticket Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Verify Ticket Request is active");
        WarpUtils.log("**************************************************");

        // Flags and the campaign cache are cleared before the request, so they are already reset
        // even if verification then fails.
        WarpUtils.setUserNonTelco(Warply.getWarplyContext(), false);
        WarpUtils.setUserTag(Warply.getWarplyContext(), "");

        WarplyManagerHelper.clearCCMSLoyaltyCampaigns();

        // No auth flag: this call is what creates the tokens, so it cannot depend on them.
        Warply.postReceiveMicroappData(false, "verify", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                // Success is read from the "result" key, not "status" as elsewhere in this class;
                // a reply without it reads as 2.
                int status = result.optInt("result", 2);

                if (status == 1) {

                    // Both credential pairs come from this one object; if it is absent the call
                    // fails with 2 and nothing is stored.
                    JSONObject tokens = result.optJSONObject("tokens");

                    if (tokens != null) {

                        WarplyDBHelper.getInstance(Warply.getWarplyContext()).saveClientAccess(
                                tokens.optString("client_id", ""),
                                tokens.optString("client_secret", "")
                        );

                        // Client and auth records are both overwritten here, with empty strings
                        // for missing keys; unlike login, no earlier client record is needed.
                        WarplyDBHelper.getInstance(Warply.getWarplyContext()).saveAuthAccess(
                                tokens.optString("access_token", ""),
                                tokens.optString("refresh_token", "")
                        );

                        JSONObject newResult = new JSONObject();

                        try {
                            newResult.putOpt("status", 1);
                            newResult.putOpt("message", "Success");

                            LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                            dynatraceEvent.setEventName("custom_success_login_loyalty");

                            EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                            // The receiver is notified before the profile is loaded, so code
                            // reacting to success cannot assume the nonTelco flag, badge or
                            // consumer cache are set yet.
                            receiver.onSuccess(newResult);
                        } catch (JSONException e) {
                            LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                            dynatraceEvent.setEventName("custom_error_login_loyalty");

                            EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                            e.printStackTrace();
                            receiver.onFailure(2);
                        }

                        // Started after the receiver call and outside the try, so it runs whether
                        // building newResult succeeded or not, and its outcome never reaches the
                        // caller.
                        WarplyManager.getConsumer(new WarplyConsumerRequest(), new CallbackReceiver<Consumer>() {

                            @Override
                            public void onSuccess(Consumer result) {

                                // The consumer is handed to the cache as received, before the null
                                // checks below.
                                WarplyManagerHelper.setConsumerInternal(result);

                                // nonTelco comes from the profile metadata: metadata holding
                                // nonTelco true sets the flag to true, while missing metadata or a
                                // missing key sets false, so the earlier reset stays in force.
                                if (result != null) {
                                    JSONObject profMetadata = WarpJSONParser.getJSONFromString(result.getProfileMetadata());
                                    if (profMetadata != null && profMetadata.has("nonTelco")) {
                                        WarpUtils.setUserNonTelco(Warply.getWarplyContext(), profMetadata.optBoolean("nonTelco"));
                                    } else {
                                        WarpUtils.setUserNonTelco(Warply.getWarplyContext(), false);
                                    }
                                }

                                if (result != null) {
                                    // The metadata string is parsed a second time; both blocks
                                    // read the same Consumer, so the two parses give the same
                                    // object content.
                                    JSONObject profMetadata = WarpJSONParser.getJSONFromString(result.getProfileMetadata());
                                    if (profMetadata != null) {

                                        // The badge is written only when present; otherwise the
                                        // empty tag set before the request remains.
                                        if (profMetadata.has("badge")) {
                                            WarpUtils.setUserTag(Warply.getWarplyContext(), profMetadata.optString("badge"));
                                        }

                                        // The service is started only when steps_enabled is true
                                        // and isMyServiceRunning does not find it already running,
                                        // which keeps a repeated sign-in from starting it twice.
                                        if (profMetadata.has("steps_enabled") && profMetadata.optBoolean("steps_enabled") && !WarplyManager.isMyServiceRunning(WarplyHealthService.class)) {
                                            Intent stepsServiceIntent = new Intent(Warply.getWarplyContext(), WarplyHealthService.class);

                                            // On Android 12 and later the service is not started
                                            // directly: a one-shot immutable PendingIntent for it
                                            // is handed to AlarmManager, which fires it at
                                            // elapsedRealtime plus 1000 ms, waking the device if
                                            // needed.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                                AlarmManager mgr = (AlarmManager) Warply.getWarplyContext().getSystemService(Context.ALARM_SERVICE);
                                                PendingIntent pi = PendingIntent.getService(
                                                        Warply.getWarplyContext(),
                                                        2002,
                                                        stepsServiceIntent,
                                                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                                                mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000L, pi);
                                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                // Android 8 to 11 use startForegroundService, after
                                                // which the platform expects the service to call
                                                // startForeground within a few seconds.
                                                Warply.getWarplyContext().startForegroundService(stepsServiceIntent);
                                            } else {
                                                // Below Android 8 a plain startService is enough.
                                                Warply.getWarplyContext().startService(stepsServiceIntent);
                                            }

                                            // The pacing event with visible set to true is posted
                                            // only on this path; it is not posted when steps are
                                            // disabled or the service was already running.
                                            WarplyPacingEventModel pacingVisible = new WarplyPacingEventModel();
                                            pacingVisible.setVisible(true);

                                            EventBus.getDefault().post(new WarplyEventBusManager(pacingVisible));
                                        }
                                    }
                                }
                            }

                            // Profile load failures are dropped: the caller has already been told
                            // of success and the flags keep their reset values.
                            @Override
                            public void onFailure(int errorCode) {

                            }
                        });
                    } else {
                        receiver.onFailure(2);
                    }
                } else {

                    // A result other than 1: login error event, and the value becomes the error
                    // code.
                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_login_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // Transport failure: login error event; nothing was stored and the earlier resets
                // remain.
                LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                dynatraceEvent.setEventName("custom_error_login_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * Fetches the user's coupons from the "coupon" microapp with the auth flag true. CouponsHook
     * builds the CouponList, and the wrapped receiver adds the success event and the 401
     * refresh-and-retry before anything reaches the caller. Coupons come back as the hook built
     * them, without the couponset details getUserCouponsWithCouponsets adds.
     */
    public static void getUserCoupons(final WarplyUserCouponsRequest request, final CallbackReceiver<CouponList> receiver) {
        WarpUtils.log("************* WARPLY User Coupons Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY User Coupons Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData("coupon", true, "context", request.toJson(), new CouponsHook(new CallbackReceiver<CouponList>() {

            @Override
            public void onSuccess(CouponList result) {

                LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                dynatraceEvent.setEventName("custom_success_user_coupons_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                receiver.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode) {

                // The retry calls getUserCoupons again, which wraps a new CouponsHook around the
                // same request and receiver.
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.getUserCoupons(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {

                    // Error event only for non-401 failures; after a refresh failure the caller
                    // gets its code without this event.
                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_user_coupons_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(errorCode);
                }
            }
        }, request.getSignature()));
    }

    /**
     * Transaction history through TransactionsHook on the "context" path; no events are posted,
     * only the 401 cycle is added.
     */
    public static void getTransactionHistory(final WarplyTransactionHistoryRequest request, final CallbackReceiver<TransactionsList> receiver) {
        WarpUtils.log("************* WARPLY Transaction History Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Transaction History Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(true, "context", request.toJson(), new TransactionsHook(new CallbackReceiver<TransactionsList>() {

            @Override
            public void onSuccess(TransactionsList result) {

                receiver.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode) {

                // Refresh then retry with the same request; a refresh that does not report status
                // 1 ends the call with that status.
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.getTransactionHistory(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        }, request.getSignature()));
    }

    /**
     * Points history, built like getTransactionHistory but with PointsHook and a PointsList
     * result.
     */
    public static void getPointHistory(final WarplyPointHistoryRequest request, final CallbackReceiver<PointsList> receiver) {
        WarpUtils.log("************* WARPLY Point History Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Point History Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(true, "context", request.toJson(), new PointsHook(new CallbackReceiver<PointsList>() {

            @Override
            public void onSuccess(PointsList result) {

                receiver.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode) {

                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.getPointHistory(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        }, request.getSignature()));
    }

    /**
     * Address creation on "context" with auth; the raw reply is passed on for status 1.
     */
    public static void addAddress(final WarplyAddAddressRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Add Address Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Add Address Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);

                if (status == 1) {
                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {

                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.addAddress(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Address list: AddressHook yields the AddressList and carries the request signature; the 401
     * cycle retries with the same request.
     */
    public static void getAddressList(final WarplyGetAddressRequest request, final CallbackReceiver<AddressList> receiver) {
        WarpUtils.log("************* WARPLY Get Address Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Get Address Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(true, "context", request.toJson(), new AddressHook(new CallbackReceiver<AddressList>() {

            @Override
            public void onSuccess(AddressList result) {

                receiver.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode) {

                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.getAddressList(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        }, request.getSignature()));
    }

    /**
     * Address edit with the same contract as addAddress: status 1 passes the reply, other statuses
     * become error codes.
     */
    public static void editAddress(final WarplyEditAddressRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Edit Address Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Edit Address Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);

                if (status == 1) {
                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {

                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.editAddress(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Address removal, the same flow as editAddress with its own request type; a retried delete
     * sends the same request twice.
     */
    public static void deleteAddress(final WarplyDeleteAddressRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Delete Address Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Delete Address Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);

                if (status == 1) {
                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {

                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.deleteAddress(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Product redemption through the "transactions" microapp with auth. The reply is passed on
     * without checking its status, so a refusal from the server still reaches onSuccess and the
     * caller must read the status itself; only transport failures and 401 take the failure path.
     */
    public static void redeemProduct(final WarplyRedeemProductRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Redeem Product Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Redeem Product Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData("transactions", true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                // No status check and no event here, unlike redeemCoupon.
                receiver.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode) {

                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.redeemProduct(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Starts a password reset on "password_reset" without auth and without a 401 retry.
     * resetPassword uses the same endpoint, so only the request body tells the two apart.
     */
    public static void forgotPassword(final WarplyForgotPasswordRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Forgot Password Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Forgot Password Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(false, "password_reset", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);

                if (status == 1) {
                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * Second half of the reset flow, with the same endpoint and status handling as forgotPassword.
     */
    public static void resetPassword(final WarplyResetPasswordRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Reset Password Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Reset Password Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(false, "password_reset", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);

                if (status == 1) {
                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * OTP request on the "generate" endpoint: no auth, no retry, and a status-1 reply is passed on
     * whole.
     */
    public static void requestOTP(final WarplyRequestOTPRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Request OTP Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Request OTP Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(false, "generate", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);

                if (status == 1) {
                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * OTP check against "validate", with the same status handling as requestOTP.
     */
    public static void verifyOTP(final WarplyVerifyOTPRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Verify OTP Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Verify OTP Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(false, "validate", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);

                if (status == 1) {
                    receiver.onSuccess(result);
                } else {
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * Multilingual merchant lookup on "shops". Only the default request built for null gets
     * setIsMultilingual(true); a request passed in is sent as it is, so its multilingual flag is
     * up to the caller.
     */
    public static void getMerchantsMultilingual(WarplyMerchantsRequest request, final CallbackReceiver<MerchantList> receiver) {
        WarpUtils.log("************* WARPLY Microapp ********************");
        WarpUtils.log("[WARP Trace] Shops Microapp is active");
        WarpUtils.log("**************************************************");

        // getUserCouponsWithCouponsets passes a request that already has the flag set, so it does
        // not rely on this default.
        request = request != null ? request : new WarplyMerchantsRequest().setIsMultilingual(true);

        Warply.postReceiveMicroappData("shops", request.toJson(), new MerchantsHook(receiver, request.getSignature()));
    }

    /**
     * Reads the couponsets from the "coupon" microapp through the three-argument overload, so no
     * auth flag is set and there is no 401 retry. On success the list is cached with setCouponsets
     * before the receiver runs, so the cache already holds the new list when the receiver sees it.
     */
    public static void getCouponsets(final WarplyGetCouponsetsRequest request, final CallbackReceiver<CouponsetsList> receiver) {
        WarpUtils.log("************* WARPLY Get Couponsets Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Get Couponsets Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData("coupon", request.toJson(), new CouponsetsHook(new CallbackReceiver<CouponsetsList>() {

            @Override
            public void onSuccess(CouponsetsList result) {
                LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                dynatraceEvent.setEventName("custom_success_couponsets_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                // Cache write comes before the receiver call; code inside the receiver reading
                // WarplyManagerHelper gets this list.
                WarplyManagerHelper.setCouponsets(result);
                receiver.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode) {

                LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                dynatraceEvent.setEventName("custom_error_couponsets_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                receiver.onFailure(errorCode);
            }
        }, request.getSignature()));
    }

    public static void redeemCoupon(final WarplyRedeemCouponRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Redeem Coupon Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Redeem Coupon Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData("coupon", true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // status is read without a default here, so a missing field reads as 0 and is
                // reported as failure 0 rather than 2.
                int status = result.optInt("status");

                if (status == 1) {
                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_success_retrieve_coupon_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onSuccess(result);
                } else {
                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_retrieve_coupon_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(status);
                }

            }

            @Override
            public void onFailure(int errorCode) {

                // A 401 refreshes and retries the redemption with the same request; the retry goes
                // through the same status check and events.
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.redeemCoupon(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    // Non-401 failures post the coupon error event, the same name used for a
                    // refused status above.
                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_retrieve_coupon_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Coupon validation passes the reply through unchecked, like redeemProduct, so status
     * interpretation is left to the caller.
     */
    public static void validateCoupon(final WarplyValidateCouponRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Validate Coupon Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Validate Coupon Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData("coupon", true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                receiver.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode) {

                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.validateCoupon(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Two-stage campaign load: the public list from "campaigns" without auth, then
     * getCampaignsPersonalized with auth. Only when both succeed are the lists merged, sorted,
     * cached and filtered. If the personalized call fails, the caller gets that error and neither
     * cache is updated, even though the public list arrived.
     */
    public static void getCampaigns(final WarplyGetCampaignsRequest request, final CallbackReceiver<ArrayList<Campaign>> receiver) {
        WarpUtils.log("************* WARPLY Get Campaigns Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Get Campaigns Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData("campaigns", false, "campaigns", request.toJson(), new NewCampaignsHook(new CallbackReceiver<ArrayList<Campaign>>() {

            @Override
            public void onSuccess(final ArrayList<Campaign> result) {

                // The success event covers the public list only; the personalized call posts its
                // own events.
                LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                dynatraceEvent.setEventName("custom_success_campaigns_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                // The same request object is reused for the personalized call, so language and
                // other request fields match across both lists.
                WarplyManager.getCampaignsPersonalized(request, new CallbackReceiver<ArrayList<Campaign>>() {
                    @Override
                    public void onSuccess(ArrayList<Campaign> resultPersonalized) {

                        ArrayList<Campaign> newCampaignList = new ArrayList<>();
                        newCampaignList.clear();

                        // Public campaigns are added first; together with the stable sort below
                        // this decides the order of ties.
                        newCampaignList.addAll(result);

                        newCampaignList.addAll(resultPersonalized);

                        // Ascending by getSorting through Integer.compare, which never overflows
                        // the way subtracting two ints can. Collections.sort is stable, so equal
                        // keys keep insertion order: with public sortings 3 and 1 and a
                        // personalized sorting of 1, the result is public 1, personalized 1,
                        // public 3.
                        Collections.sort(newCampaignList, (obj1, obj2) -> Integer.compare(obj1.getSorting(), obj2.getSorting()));


                        // The full merged list, questionnaires and offers included, is what gets
                        // cached; the receiver only gets the loyalty subset built below.
                        WarplyManagerHelper.setCampaignList(newCampaignList);

                        ArrayList<Campaign> campaignLoyaltyList = new ArrayList<>();
                        campaignLoyaltyList.clear();
                        ArrayList<Campaign> campaignCarouselList = new ArrayList<>();
                        campaignCarouselList.clear();

                        for (Campaign camp : newCampaignList) {

                            // Carousel membership needs only the "carousel" key in the campaign's
                            // extra fields, whatever its value. This runs before the questionnaire
                            // skip, so questionnaires can be carousel entries too.
                            JSONObject campMetadata = WarpJSONParser.getJSONFromString(camp.getExtraFields());
                            if (campMetadata != null && campMetadata.has("carousel")) {
                                campaignCarouselList.add(camp);
                            }

                            // Questionnaires never enter the loyalty list.
                            if (camp.getOfferCategory().equals("questionnaire")) {
                                continue;
                            }

                            try {
                                JSONObject extraFields = WarpJSONParser.getJSONFromString(camp.getExtraFields());
                                // A campaign counts as loyalty when its extra fields parse to an
                                // object that is empty or has neither "ccms_offer" nor "type". For
                                // example {} is kept, {"carousel":1} is kept and is also in the
                                // carousel list, and {"type":"x"} is left out. If parsing yields
                                // null the campaign is left out.
                                if (extraFields != null && (extraFields.length() == 0 || (!extraFields.has("ccms_offer") && !extraFields.has("type")))) {
                                    campaignLoyaltyList.add(camp);
                                }
                            } catch (Exception ex) {
                                // Any exception during the check puts the campaign into the
                                // loyalty list rather than dropping it.
                                campaignLoyaltyList.add(camp);
                            }
                        }

                        // The carousel list is cached in the sorted merge order.
                        WarplyManagerHelper.setCarouselList(campaignCarouselList);

                        // LinkedHashSet removes duplicates as Campaign's equals and hashCode
                        // define them while keeping the sorted order.
                        Set<Campaign> set = new LinkedHashSet<>(campaignLoyaltyList);
                        campaignLoyaltyList.clear();
                        campaignLoyaltyList.addAll(set);

                        // The caller gets only the filtered, deduplicated loyalty list; the full
                        // list and the carousel list are reachable through WarplyManagerHelper.
                        receiver.onSuccess(campaignLoyaltyList);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        // A personalized failure, including one after a failed refresh, ends the
                        // whole campaign load with its code.
                        receiver.onFailure(errorCode);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode) {
                LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                dynatraceEvent.setEventName("custom_error_campaigns_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));
                receiver.onFailure(errorCode);
            }
        }, request.getSignature()));
    }

    /**
     * Personalized campaigns from "campaignsPersonalized" with auth, parsed by the same
     * NewCampaignsHook as the public list. A 401 refreshes and calls this method again; when
     * reached through getCampaigns, the retry still reports to the merging receiver there.
     */
    public static void getCampaignsPersonalized(final WarplyGetCampaignsRequest request, final CallbackReceiver<ArrayList<Campaign>> receiver) {
        WarpUtils.log("************* WARPLY Get Campaigns Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Get Campaigns Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData("campaigns", true, "campaignsPersonalized", request.toJson(), new NewCampaignsHook(new CallbackReceiver<ArrayList<Campaign>>() {

            @Override
            public void onSuccess(ArrayList<Campaign> result) {

                LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                dynatraceEvent.setEventName("custom_success_campaigns_personalized_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                receiver.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode) {

                // The retry keeps the original receiver, so getCampaigns' merge runs once the
                // retried call succeeds.
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.getCampaignsPersonalized(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {

                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_campaigns_personalized_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(errorCode);
                }
            }
        }, request.getSignature()));
    }

    /**
     * Consumer integration request on "context" with auth. Success and error events mirror the
     * outcome, and the 401 path posts no event of its own.
     */
    public static void consumerIntegration(final WarplyIntegrationRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Integration Consumer Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Integration Consumer Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);

                // Only status 1 counts as success; the reply is passed on whole.
                if (status == 1) {
                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_success_customer_state_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onSuccess(result);
                } else {
                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_customer_state_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {

                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.consumerIntegration(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {

                    // Error event for non-401 failures before the code is passed on.
                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_customer_state_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Sharing request on "context" with auth. Statuses 1, 4, 5 and 7 all count as success and the
     * whole reply goes to onSuccess, so the caller must read the status to tell them apart; any
     * other status becomes the error code.
     */
    public static void cosmoteSharing(final CosmoteSharingRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Cosmote Sharing Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Cosmote Sharing Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);

                if (status == 1 || status == 4 || status == 5 || status == 7) {

                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_success_sharing_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onSuccess(result);
                } else {
                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_sharing_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // A 401 refreshes and resends the sharing request with the same body; the other
                // statuses above are never retried.
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.cosmoteSharing(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {

                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_sharing_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Reads back a sharing on "context"; only status 1 is success here, unlike the wider set the
     * sharing request accepts.
     */
    public static void cosmoteRetrieveSharing(final CosmoteRetrieveSharingRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Cosmote Retrieve Sharing Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Cosmote Retrieve Sharing Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);

                // Status 1 posts the success event and passes the reply unchanged.
                if (status == 1) {

                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_success_retrieve_sharing_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onSuccess(result);
                } else {
                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_retrieve_sharing_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.cosmoteRetrieveSharing(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_retrieve_sharing_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Pacing details through PacingDetailsHook, with a success event, an error event for non-401
     * failures and the usual refresh-and-retry.
     */
    public static void getPacingDetails(final PacingDetailsRequest request, final CallbackReceiver<PacingDetails> receiver) {
        WarpUtils.log("************* WARPLY Pacing Details Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Pacing Details Request is active");
        WarpUtils.log("**************************************************");

        // The hook does the parsing into PacingDetails; this method only adds events and the 401
        // handling around it.
        Warply.postReceiveMicroappData(true, "context", request.toJson(), new PacingDetailsHook(new CallbackReceiver<PacingDetails>() {

            @Override
            public void onSuccess(PacingDetails result) {

                LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                dynatraceEvent.setEventName("custom_success_pacing_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                receiver.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode) {

                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.getPacingDetails(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {

                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_pacing_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(errorCode);
                }
            }
        }, request.getSignature()));
    }

    /**
     * Coupon sharing on "context" with auth. Statuses 1, 3 and 4 go to onSuccess with the full
     * reply; any other status becomes the error code.
     */
    public static void cosmoteCouponSharing(final CosmoteCouponSharingRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Cosmote Coupon Sharing Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Cosmote Coupon Sharing Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);

                // The accepted set here differs from the sharing request above, which accepts 1,
                // 4, 5 and 7.
                if (status == 1 || status == 3 || status == 4) {

                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_success_coupon_sharing_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onSuccess(result);
                } else {

                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_coupon_sharing_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.cosmoteCouponSharing(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {

                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_coupon_sharing_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Builds the active coupon list in three chained calls: multilingual merchants, couponsets in
     * the app's language, then the user's coupons. Each coupon is enriched from its couponset, the
     * merged list is cached, and only status-1 coupons sorted by expiration reach the receiver. A
     * failure at any stage stops the chain and reports that stage's code.
     */
    public static void getUserCouponsWithCouponsets(final WarplyUserCouponsRequest request, final CallbackReceiver<CouponList> receiver) {
        WarpUtils.log("************* WARPLY User Coupons Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY User Coupons Request is active");
        WarpUtils.log("**************************************************");

        // The request passed here already has the multilingual flag set, so the default built
        // inside getMerchantsMultilingual is not used.
        getMerchantsMultilingual(new WarplyMerchantsRequest().setIsMultilingual(true), new CallbackReceiver<MerchantList>() {
            @Override
            public void onSuccess(MerchantList result) {

                // Merchants are cached before the couponsets step begins and stay cached even if a
                // later step fails.
                WarplyManagerHelper.setMerchantList(result);

                LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                dynatraceEvent.setEventName("custom_success_shops_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                // The language comes from WarplyProperty, not from the coupons request;
                // getCouponsets also caches the list it returns.
                getCouponsets(new WarplyGetCouponsetsRequest().setLanguage(WarplyProperty.getLanguage(Warply.getWarplyContext())), new CallbackReceiver<CouponsetsList>() {

                    @Override
                    public void onSuccess(final CouponsetsList result) {

                        // The coupons call uses the auth flag and CouponsHook. The final receiver
                        // is reached only from inside this callback, so all three replies are in
                        // hand when merging starts.
                        Warply.postReceiveMicroappData("coupon", true, "context", request.toJson(), new CouponsHook(new CallbackReceiver<CouponList>() {

                            @Override
                            public void onSuccess(CouponList response) {

                                CouponList mCouponList = new CouponList();

                                // Every coupon is compared with every couponset by uuid, so the
                                // work grows with coupons times couponsets. A coupon without a
                                // matching couponset is left out; one matching two couponsets
                                // would be added twice.
                                for (Coupon coupon : response) {
                                    for (Couponset couponset : result) {

                                        // Example: a coupon whose couponset uuid matches the
                                        // second of three couponsets takes that couponset's short
                                        // description, preview image, name, merchant uuid, inner
                                        // text, discount type and final price.
                                        if (coupon.getCouponsetUuid().equals(couponset.getUuid())) {
                                            coupon.setDescription(couponset.getShortDescription());
                                            coupon.setImage(couponset.getImgPreview());
                                            coupon.setName(couponset.getName());
                                            coupon.setMerchantUuid(couponset.getMerchantUuid());
                                            coupon.setInnerText(couponset.getInnerText());
                                            coupon.setDiscount_type(couponset.getDiscount_type());
                                            coupon.setFinal_price(couponset.getFinal_price());

                                            // Display fields are written onto the Coupon objects
                                            // from the hook's list itself; no copies are made.
                                            mCouponList.add(coupon);
                                        }
                                    }
                                }

                                // The cached list holds every matched coupon, whatever its status.
                                WarplyManagerHelper.setCouponList(mCouponList);

                                CouponList mActiveCouponList = new CouponList();

                                for (Coupon coupon : mCouponList) {
                                    // Status-1 coupons form the active list; others stay only in
                                    // the cache.
                                    if (coupon.getStatus() == 1) {
                                        // "HH" is the 24-hour field, as the server sends.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                        // If parsing fails, the expiration falls back to the time
                                        // this line ran, so such a coupon sorts as if expiring
                                        // now.
                                        Date newDate = new Date();
                                        try {
                                            newDate = simpleDateFormat.parse(coupon.getExpiration());
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                        // The parsed Date is stored on the coupon so the sort
                                        // below compares dates, not strings.
                                        coupon.setExpirationDate(newDate);

                                        mActiveCouponList.add(coupon);
                                    }
                                }

                                // Ascending expiration: the coupon expiring soonest comes first.
                                Collections.sort(mActiveCouponList, (coupon1, coupon2) -> coupon1.getExpirationDate().compareTo(coupon2.getExpirationDate()));

                                receiver.onSuccess(mActiveCouponList);
                            }

                            @Override
                            public void onFailure(int errorCode) {

                                // Only the coupons step has a 401 path; failures from the
                                // merchants or couponsets steps are passed on as they are.
                                if (errorCode == 401) {
                                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                                        @Override
                                        public void onSuccess(JSONObject result) {

                                            int status = result.optInt("status", 2);

                                            if (status == 1) {
                                                // After a refresh the whole chain runs again,
                                                // with the same request and receiver.
                                                WarplyManager.getUserCouponsWithCouponsets(request, receiver);
                                            } else {
                                                receiver.onFailure(status);
                                            }
                                        }

                                        @Override
                                        public void onFailure(int errorCode) {
                                            receiver.onFailure(errorCode);
                                        }
                                    });
                                } else {
                                    receiver.onFailure(errorCode);
                                }
                            }
                        }, request.getSignature()));
                    }

                    // Couponsets failed: getCouponsets already posted its error event, so only the
                    // code is forwarded.
                    @Override
                    public void onFailure(int errorCode) {
                        receiver.onFailure(errorCode);
                    }
                });
            }

            // Merchant step failed: shops error event, then the code, and nothing later runs.
            @Override
            public void onFailure(int errorCode) {

                LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                dynatraceEvent.setEventName("custom_error_shops_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));
                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * Retrofit-based variant with the same end result as the overload above, where each step is a
     * direct ApiService call started from the previous callback: merchants, couponsets, then user
     * coupons. Status checks differ by step, a string "1" for merchants and couponsets and an int
     * 1 for coupons. Failures are reported as 2 except a non-200 coupons reply, which passes its
     * HTTP code. Merging runs in an AsyncTask, and the receiver is called from onPostExecute.
     */
    public static void getUserCouponsWithCouponsets(final CallbackReceiver<CouponList> receiver) {
        WarpUtils.log("************* WARPLY User Coupons Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY User Coupons Request is active");
        WarpUtils.log("**************************************************");

        getMerchantsRetro(new Callback<MerchantModel>() {
            @Override
            public void onResponse(Call<MerchantModel> call, Response<MerchantModel> response) {

                // The merchants step needs HTTP 200 and a body whose status is the string "1".
                if (response.code() == 200) {

                    if (response.body() != null && response.body().getStatus().equals("1")) {

                        MerchantList mMerchantList = new MerchantList();

                        ExecutorService executorShops = Executors.newFixedThreadPool(2);
                        executorShops.submit(() -> {
                            // Each shop from getMappShops().getResult() is copied field by field
                            // into a Merchant, and the list is cached through setMerchantList.
                            for (MerchantModel.MerchantResult shop : response.body().getContext().getMappShops().getResult()) {

                                Merchant merchant = new Merchant();
                                merchant.setAddress(shop.getAddress());
                                merchant.setName(shop.getName());
                                merchant.setWebsite(shop.getWebsite());
                                merchant.setTelephone(shop.getTelephone());
                                merchant.setLatitude(shop.getLatitude());
                                merchant.setLongitude(shop.getLongitude());
                                merchant.setUuid(shop.getUuid());
                                merchant.setImg_preview(shop.getImgPreview());
                                merchant.setAdmin_name(shop.getAdminName());

                                mMerchantList.add(merchant);
                            }

                            WarplyManagerHelper.setMerchantList(mMerchantList);
                        });
                        executorShops.shutdownNow();

                        // Couponsets are requested only after the merchants reply was accepted.
                        getCouponsetsRetro(new Callback<CouponsetModel>() {
                            @Override
                            public void onResponse(Call<CouponsetModel> call, Response<CouponsetModel> responseCouponsets) {

                                // Same two-level check as the merchants step: HTTP 200, then a
                                // body status of "1".
                                if (responseCouponsets.code() == 200) {

                                    if (responseCouponsets.body() != null && responseCouponsets.body().getStatus().equals("1")) {

                                        // getUserCouponsRetro handles a 401 itself, so this
                                        // callback sees either the final reply or a failure.
                                        getUserCouponsRetro(new Callback<CouponModel>() {
                                            @Override
                                            public void onResponse(Call<CouponModel> call, Response<CouponModel> responseCoupons) {

                                                if (responseCoupons.code() == 200) {

                                                    // The coupons status is compared as an int, unlike
                                                    // the string checks on the previous two replies.
                                                    if (responseCoupons.body() != null && responseCoupons.body().getStatus() == 1) {

                                                        LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                                                        dynatraceEvent.setEventName("custom_success_user_coupons_loyalty");

                                                        EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                                                        // The merge runs in doInBackground and the result is
                                                        // delivered by onPostExecute on the main thread; the
                                                        // task holds the responses and the receiver until it
                                                        // finishes.
                                                        @SuppressLint("StaticFieldLeak") AsyncTask<Void, CouponList, CouponList> getCoupons = new AsyncTask<Void, CouponList, CouponList>() {

                                                            @Override
                                                            protected CouponList doInBackground(Void... unused) {

                                                                CouponList mCouponList = new CouponList();

                                                                // Same nested uuid match as the other overload, but
                                                                // each match builds a new Coupon rather than
                                                                // changing a parsed one.
                                                                for (CouponModel.CouponResult coupon : responseCoupons.body().getResult()) {

                                                                    for (CouponsetModel.MappCoupon couponset : responseCouponsets.body().getContext().getMappCoupon()) {
                                                                        if (coupon.getCouponsetUuid().equals(couponset.getUuid())) {

                                                                            Coupon newCoupon = new Coupon();
                                                                            newCoupon.setStatus(coupon.getStatus());

                                                                            // The assigned and created values go into a small
                                                                            // JSONObject; if putOpt throws, the coupon is still
                                                                            // added, just without changes dates.
                                                                            JSONObject obj = new JSONObject();
                                                                            try {
                                                                                obj.putOpt("assigned", coupon.getChangesDates().getAssigned());
                                                                                obj.putOpt("created", coupon.getChangesDates().getCreated());

                                                                                newCoupon.setChangesDates(obj);
                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                            }

                                                                            // setMerchantUuid runs twice; the couponset's value,
                                                                            // set second, is the one kept.
                                                                            newCoupon.setImage(couponset.getImgPreview());
                                                                            newCoupon.setMerchantUuid(coupon.getMerchantUuid());
                                                                            newCoupon.setCoupon(coupon.getCoupon());
                                                                            newCoupon.setCouponsetUuid(coupon.getCouponsetUuid());
                                                                            newCoupon.setDiscount(coupon.getDiscount());
                                                                            newCoupon.setExpiration(coupon.getExpiration());
                                                                            newCoupon.setDescription(couponset.getShortDescription());
                                                                            newCoupon.setName(couponset.getName());
                                                                            newCoupon.setMerchantUuid(couponset.getMerchantUuid());
                                                                            newCoupon.setInnerText(couponset.getInnerText());
                                                                            newCoupon.setDiscount_type(couponset.getDiscountType());
                                                                            // getFinalPrice is converted with intValue, so a
                                                                            // fractional price such as 9.99 is stored as 9.
                                                                            newCoupon.setFinal_price(couponset.getFinalPrice().intValue());

                                                                            mCouponList.add(newCoupon);
                                                                        }
                                                                    }
                                                                }

                                                                // All matched coupons are cached before the status
                                                                // filter, as in the other overload.
                                                                WarplyManagerHelper.setCouponList(mCouponList);

                                                                CouponList mActiveCouponList = new CouponList();

                                                                for (Coupon coupon : mCouponList) {
                                                                    if (coupon.getStatus() == 1) {
                                                                        // Same parse as the other overload; a failed parse
                                                                        // leaves the current time as expiration.
                                                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                                                        Date newDate = new Date();
                                                                        try {
                                                                            newDate = simpleDateFormat.parse(coupon.getExpiration());
                                                                        } catch (ParseException e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                        coupon.setExpirationDate(newDate);

                                                                        mActiveCouponList.add(coupon);
                                                                    }
                                                                }

                                                                // Soonest expiration first.
                                                                Collections.sort(mActiveCouponList, (coupon1, coupon2) -> coupon1.getExpirationDate().compareTo(coupon2.getExpirationDate()));

                                                                // The couponsets reply is also turned into Couponset
                                                                // objects and cached, so this path refreshes the
                                                                // couponset cache without calling getCouponsets.
                                                                CouponsetsList newCouponsetsList = new CouponsetsList();

                                                                for (CouponsetModel.MappCoupon couponsetOld : responseCouponsets.body().getContext().getMappCoupon()) {
                                                                    Couponset newCouponset = new Couponset();

                                                                    newCouponset.setUuid(couponsetOld.getUuid());
                                                                    newCouponset.setImg_preview(couponsetOld.getImgPreview());
                                                                    // The expiration is nested in the model; getValue
                                                                    // takes the inner value.
                                                                    newCouponset.setExpiration(couponsetOld.getExpiration().getValue());
                                                                    newCouponset.setName(couponsetOld.getName());
                                                                    newCouponset.setDescription(couponsetOld.getDescription());
                                                                    newCouponset.setShort_description(couponsetOld.getShortDescription());
                                                                    newCouponset.setDiscount(couponsetOld.getDiscount());
                                                                    newCouponset.setTerms(couponsetOld.getTerms());
                                                                    newCouponset.setMerchantUuid(couponsetOld.getMerchantUuid());
                                                                    newCouponset.setInnerText(couponsetOld.getInnerText());
                                                                    newCouponset.setDiscount_type(couponsetOld.getDiscountType());
                                                                    // Same intValue conversion as for coupons, so both
                                                                    // lists carry the same whole-number price.
                                                                    newCouponset.setFinal_price(couponsetOld.getFinalPrice().intValue());

                                                                    newCouponsetsList.add(newCouponset);
                                                                }

                                                                WarplyManagerHelper.setCouponsets(newCouponsetsList);

                                                                // Only the active, sorted list is returned; the
                                                                // caches hold the rest.
                                                                return mActiveCouponList;
                                                            }

                                                            @Override
                                                            protected void onPostExecute(CouponList couponsResponse) {
                                                                super.onPostExecute(couponsResponse);

                                                                // Runs on the main thread after doInBackground has
                                                                // filled both caches.
                                                                receiver.onSuccess(couponsResponse);
                                                            }
                                                        };

                                                        getCoupons.execute();
                                                    } else {

                                                        LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                                                        dynatraceEvent.setEventName("custom_error_user_coupons_loyalty");

                                                        EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                                                        // A 200 reply with an empty body or a status other
                                                        // than 1 is reported as 2.
                                                        receiver.onFailure(2);
                                                    }
                                                } else {

                                                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                                                    dynatraceEvent.setEventName("custom_error_user_coupons_loyalty");

                                                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                                                    // Any other HTTP code is passed on as the error
                                                    // code; a 401 never arrives here because
                                                    // getUserCouponsRetro turns it into a refresh.
                                                    receiver.onFailure(responseCoupons.code());
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<CouponModel> call, Throwable t) {
                                                LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                                                dynatraceEvent.setEventName("custom_error_user_coupons_loyalty");

                                                EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                                                // Network or conversion failures, and a failed
                                                // refresh, all end as 2.
                                                receiver.onFailure(2);
                                            }
                                        });
                                    } else {
                                        LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                                        dynatraceEvent.setEventName("custom_error_couponsets_loyalty");

                                        EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                                        // Couponsets body missing or status not "1": couponsets
                                        // error event and failure 2.
                                        receiver.onFailure(2);
                                    }
                                } else {

                                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                                    dynatraceEvent.setEventName("custom_error_couponsets_loyalty");

                                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                                    // Non-200 couponsets reply, reported as 2 rather than its HTTP
                                    // code.
                                    receiver.onFailure(2);
                                }
                            }

                            @Override
                            public void onFailure(Call<CouponsetModel> call, Throwable t) {
                                LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                                dynatraceEvent.setEventName("custom_error_couponsets_loyalty");

                                EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                                // Couponsets transport failure, also 2.
                                receiver.onFailure(2);
                            }
                        });
                    } else {

                        LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                        dynatraceEvent.setEventName("custom_error_shops_loyalty");

                        EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                        // Merchants body missing or status not "1": shops error event and 2.
                        receiver.onFailure(2);
                    }
                } else {

                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_shops_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    // Non-200 merchants reply, reported as 2.
                    receiver.onFailure(2);
                }

            }

            @Override
            public void onFailure(Call<MerchantModel> call, Throwable t) {
                LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                dynatraceEvent.setEventName("custom_error_shops_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                // Merchants transport failure, 2; no later step runs.
                receiver.onFailure(2);
            }
        });
    }

    /**
     * Builds and enqueues the couponsets call. Headers come from stored app settings: app uuid, a
     * timestamp, "android:" plus the package name, the device id, "mobile", the web id, and a
     * signature made from the API key joined with the same timestamp. No bearer token is sent, and
     * the wrapper only forwards to the given callback.
     */
    private static void getCouponsetsRetro(Callback<CouponsetModel> callback) {

        // The timestamp is computed once and used both as a header and in the signature input, so
        // the two match.
        String timeStamp = android.text.format.DateFormat.format("yyyy-MM-dd hh:mm:ss", System.currentTimeMillis()).toString();
        String apiKey = WarpUtils.getApiKey(Warply.getWarplyContext());

        String webId = WarpUtils.getWebId(Warply.getWarplyContext());

        // A service proxy is created on every call from the shared Retrofit instance.
        ApiService service = ApiClient.getRetrofitInstance().create(ApiService.class);

        CouponsetRequestModel couponsetRequest = new CouponsetRequestModel();

        // Argument order must match ApiService.getCouponsets; a swapped header would still compile
        // because most of them are Strings.
        Call<CouponsetModel> couponsetCall = service.getCouponsets(WarplyProperty.getAppUuid(Warply.getWarplyContext()), couponsetRequest,
                timeStamp, "android:" + Warply.getWarplyContext().getPackageName(), new WarplyDeviceInfoCollector(Warply.getWarplyContext()).getUniqueDeviceId(), "mobile", webId, WarpUtils.produceSignature(apiKey + timeStamp));

        // enqueue returns at once; the result arrives later through this pass-through callback.
        couponsetCall.enqueue(new Callback<CouponsetModel>() {
            @Override
            public void onResponse(Call<CouponsetModel> call, Response<CouponsetModel> response) {

                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<CouponsetModel> call, Throwable t) {

                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Same header set and signature as getCouponsetsRetro, for the merchants endpoint; no bearer
     * token and no 401 handling.
     */
    private static void getMerchantsRetro(Callback<MerchantModel> callback) {

        String timeStamp = android.text.format.DateFormat.format("yyyy-MM-dd hh:mm:ss", System.currentTimeMillis()).toString();
        String apiKey = WarpUtils.getApiKey(Warply.getWarplyContext());

        String webId = WarpUtils.getWebId(Warply.getWarplyContext());

        ApiService service = ApiClient.getRetrofitInstance().create(ApiService.class);

        MerchantsRequestModel merchantsRequest = new MerchantsRequestModel();

        // The empty MerchantsRequestModel is the body; all identification travels in the headers.
        Call<MerchantModel> merchantsCall = service.getMerchants(WarplyProperty.getAppUuid(Warply.getWarplyContext()), merchantsRequest,
                timeStamp, "android:" + Warply.getWarplyContext().getPackageName(), new WarplyDeviceInfoCollector(Warply.getWarplyContext()).getUniqueDeviceId(), "mobile", webId, WarpUtils.produceSignature(apiKey + timeStamp));

        merchantsCall.enqueue(new Callback<MerchantModel>() {
            @Override
            public void onResponse(Call<MerchantModel> call, Response<MerchantModel> response) {

                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<MerchantModel> call, Throwable t) {

                callback.onFailure(call, t);
            }
        });
    }

    /**
     * The only Retrofit call here that sends a bearer token and handles 401. The token is read
     * from WarplyDBHelper each time this method runs, so the retry after a refresh sends the newly
     * saved token.
     */
    private static void getUserCouponsRetro(Callback<CouponModel> callback) {
        String timeStamp = android.text.format.DateFormat.format("yyyy-MM-dd hh:mm:ss", System.currentTimeMillis()).toString();
        String apiKey = WarpUtils.getApiKey(Warply.getWarplyContext());

        String webId = WarpUtils.getWebId(Warply.getWarplyContext());

        ApiService service = ApiClient.getRetrofitInstance().create(ApiService.class);

        CouponRequestModel couponRequest = new CouponRequestModel();

        // Same headers as the other two calls plus "Bearer " followed by the stored access_token.
        Call<CouponModel> couponCall = service.getUserCoupons(WarplyProperty.getAppUuid(Warply.getWarplyContext()), couponRequest,
                timeStamp, "android:" + Warply.getWarplyContext().getPackageName(), new WarplyDeviceInfoCollector(Warply.getWarplyContext()).getUniqueDeviceId(), "mobile", webId, WarpUtils.produceSignature(apiKey + timeStamp), "Bearer " + WarplyDBHelper.getInstance(Warply.getWarplyContext()).getAuthValue("access_token"));

        couponCall.enqueue(new Callback<CouponModel>() {
            @Override
            public void onResponse(Call<CouponModel> call, Response<CouponModel> response) {

                // A 401 triggers one refresh and a new call with the same callback; any other reply
                // is passed on. Failures reach the callback as a bare Throwable.
                if (response.code() == 401) {
                    refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.getUserCouponsRetro(callback);
                            } else {
                                callback.onFailure(call, new Throwable());
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            callback.onFailure(call, new Throwable());
                        }
                    });
                } else {
                    // Every reply other than 401, successful or not, goes to the callback
                    // unchanged.
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<CouponModel> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * User lookup on "cosuser" without auth. On status 1 the reply's "result" object supplies
     * client and auth tokens, which are stored; the caller is told of success and the same profile
     * follow-up as verifyTicket runs. Unlike verifyTicket it does not clear flags or campaigns
     * first and posts no events.
     */
    public static void getCosmoteUser(WarplyCosmoteUserRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Cosmote User Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Cosmote User Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(false, "cosuser", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);

                if (status == 1) {

                    // The tokens sit under "result" here, under "tokens" in verifyTicket.
                    JSONObject tokens = result.optJSONObject("result");

                    if (tokens != null) {

                        // Both records are overwritten, with empty strings for missing keys.
                        WarplyDBHelper.getInstance(Warply.getWarplyContext()).saveClientAccess(
                                tokens.optString("client_id", ""),
                                tokens.optString("client_secret", "")
                        );

                        WarplyDBHelper.getInstance(Warply.getWarplyContext()).saveAuthAccess(
                                tokens.optString("access_token", ""),
                                tokens.optString("refresh_token", "")
                        );

                        JSONObject newResult = new JSONObject();

                        try {
                            newResult.putOpt("status", 1);
                            newResult.putOpt("message", "Success");

                            // The caller is answered before the profile loads, as in verifyTicket.
                            receiver.onSuccess(newResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            receiver.onFailure(2);
                        }

                        // Runs after the caller has been answered; its failures are ignored below.
                        WarplyManager.getConsumer(new WarplyConsumerRequest(), new CallbackReceiver<Consumer>() {

                            @Override
                            public void onSuccess(Consumer result) {

                                // Cached as received, before the null checks.
                                WarplyManagerHelper.setConsumerInternal(result);

                                if (result != null) {
                                    JSONObject profMetadata = WarpJSONParser.getJSONFromString(result.getProfileMetadata());
                                    if (profMetadata != null && profMetadata.has("nonTelco")) {
                                        WarpUtils.setUserNonTelco(Warply.getWarplyContext(), profMetadata.optBoolean("nonTelco"));
                                    } else {
                                        WarpUtils.setUserNonTelco(Warply.getWarplyContext(), false);
                                    }
                                }

                                // Badge and steps handling match verifyTicket.
                                if (result != null) {
                                    JSONObject profMetadata = WarpJSONParser.getJSONFromString(result.getProfileMetadata());
                                    if (profMetadata != null) {

                                        if (profMetadata.has("badge")) {
                                            WarpUtils.setUserTag(Warply.getWarplyContext(), profMetadata.optString("badge"));
                                        }

                                        // Started only when steps are enabled and the service is
                                        // not already running.
                                        if (profMetadata.has("steps_enabled") && profMetadata.optBoolean("steps_enabled") && !WarplyManager.isMyServiceRunning(WarplyHealthService.class)) {
                                            Intent stepsServiceIntent = new Intent(Warply.getWarplyContext(), WarplyHealthService.class);

                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                                AlarmManager mgr = (AlarmManager) Warply.getWarplyContext().getSystemService(Context.ALARM_SERVICE);
                                                // This copy passes FLAG_MUTABLE where the
                                                // verifyTicket copy passes FLAG_IMMUTABLE; on
                                                // Android 12 and later one of the two must be given.
                                                PendingIntent pi = PendingIntent.getService(Warply.getWarplyContext(), 2002, stepsServiceIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
                                                mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000L, pi);
                                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                Warply.getWarplyContext().startForegroundService(stepsServiceIntent);
                                            } else {
                                                Warply.getWarplyContext().startService(stepsServiceIntent);
                                            }

                                            WarplyPacingEventModel pacingVisible = new WarplyPacingEventModel();
                                            pacingVisible.setVisible(true);

                                            EventBus.getDefault().post(new WarplyEventBusManager(pacingVisible));
                                        }
                                    }
                                }
                            }

                            // Ignored, as in verifyTicket; the flags keep their earlier values.
                            @Override
                            public void onFailure(int errorCode) {

                            }
                        });
                    } else {
                        receiver.onFailure(2);
                    }
                } else {
                    // The server status becomes the error code.
                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                receiver.onFailure(errorCode);
            }
        });
    }

    /**
     * Order submission on "context" with auth: success and error events around the usual status
     * check and 401 retry.
     */
    public static void submitOrder(final CosmoteSubmitOrderRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Submit Order Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Submit Order Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);

                if (status == 1) {
                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_success_submit_order_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onSuccess(result);
                } else {
                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_submit_order_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {

                // The retry resends the same order request after a refresh.
                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.submitOrder(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {

                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_submit_order_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Sharing history through SharingHook on the "coupon" microapp with auth; events on both
     * outcomes except the 401 path.
     */
    public static void getSharingHistory(final WarplySharingHistoryRequest request, final CallbackReceiver<SharingList> receiver) {
        WarpUtils.log("************* WARPLY Sharing History Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Sharing History Request is active");
        WarpUtils.log("**************************************************");

        // The hook builds the SharingList and receives the request signature.
        Warply.postReceiveMicroappData("coupon", true, "context", request.toJson(), new SharingHook(new CallbackReceiver<SharingList>() {

            @Override
            public void onSuccess(SharingList response) {
                LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                dynatraceEvent.setEventName("custom_success_sharing_history_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                receiver.onSuccess(response);
            }

            @Override
            public void onFailure(int errorCode) {

                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.getSharingHistory(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {

                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_sharing_history_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(errorCode);
                }
            }
        }, request.getSignature()));
    }

    /**
     * Posts an event through "context" with auth: a success event for status 1, error events for
     * other statuses and non-401 failures.
     */
    public static void postEvent(final CosmotePostEventRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Post Event Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Post Event Request is active");
        WarpUtils.log("**************************************************");

        // The request's JSON body is all that separates this from the other "context" calls.
        Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);

                if (status == 1) {
                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_success_post_event_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onSuccess(result);
                } else {
                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_post_event_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {

                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.postEvent(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {

                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_post_event_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Saves pacing data. The log lines reuse the post-event text, so logs show "Post Event" for
     * this call too. Otherwise it has the same status check, events and 401 retry as postEvent.
     */
    public static void setPacingDetails(final PacingCalculateRequest request, final CallbackReceiver<JSONObject> receiver) {
        WarpUtils.log("************* WARPLY Post Event Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Post Event Request is active");
        WarpUtils.log("**************************************************");

        Warply.postReceiveMicroappData(true, "context", request.toJson(), new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                int status = result.optInt("status", 2);

                if (status == 1) {
                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_success_save_pacing_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onSuccess(result);
                } else {
                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_save_pacing_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(status);
                }
            }

            @Override
            public void onFailure(int errorCode) {

                if (errorCode == 401) {
                    WarplyManager.refreshToken(new WarplyRefreshTokenRequest(), new CallbackReceiver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            int status = result.optInt("status", 2);

                            if (status == 1) {
                                WarplyManager.setPacingDetails(request, receiver);
                            } else {
                                receiver.onFailure(status);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            receiver.onFailure(errorCode);
                        }
                    });
                } else {
                    LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                    dynatraceEvent.setEventName("custom_error_save_pacing_loyalty");

                    EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                    receiver.onFailure(errorCode);
                }
            }
        });
    }

    public static void getSingleCampaign(String sessionUuid) {
        WarpUtils.log("************* WARPLY Get Event Request ********************");
        WarpUtils.log("[WARP Trace] WARPLY Get Event Request is active");
        WarpUtils.log("**************************************************");

        // Opens a session by GET on the base URL plus "/api/session/" and the uuid; a null uuid is
        // joined as the text "null".
        String url = WarplyProperty.getBaseUrl(Warply.getWarplyContext()) + "/api/session/" + sessionUuid;

        // Whatever the outcome, campaigns are then reloaded; the session reply itself is not read.
        Warply.INSTANCE.getSingleCampaign(null, url, new CallbackReceiver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                dynatraceEvent.setEventName("custom_success_read_campaign_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                // The language is fixed to "en" rather than taken from WarplyProperty as
                // elsewhere.
                WarplyManager.getCampaigns(new WarplyGetCampaignsRequest().setLanguage("en"), new CallbackReceiver<ArrayList<Campaign>>() {
                    @Override
                    public void onSuccess(ArrayList<Campaign> result) {
                        // Work is enqueued only when the reload succeeds; a failed reload is
                        // ignored.
                        OneTimeWorkRequest mywork = new OneTimeWorkRequest.Builder(EventCampaignService.class).build();
                        WorkManager.getInstance(Warply.getWarplyContext()).enqueue(mywork);

                    }

                    @Override
                    public void onFailure(int errorCode) {
                    }
                });
            }

            @Override
            public void onFailure(int errorCode) {

                LoyaltySDKDynatraceEventModel dynatraceEvent = new LoyaltySDKDynatraceEventModel();
                dynatraceEvent.setEventName("custom_error_read_campaign_loyalty");

                EventBus.getDefault().post(new WarplyEventBusManager(dynatraceEvent));

                // Same reload as on success, so the work still runs when the session request
                // failed.
                WarplyManager.getCampaigns(new WarplyGetCampaignsRequest().setLanguage("en"), new CallbackReceiver<ArrayList<Campaign>>() {
                    @Override
                    public void onSuccess(ArrayList<Campaign> result) {
                        OneTimeWorkRequest mywork = new OneTimeWorkRequest.Builder(EventCampaignService.class).build();
                        WorkManager.getInstance(Warply.getWarplyContext()).enqueue(mywork);

                    }

                    @Override
                    public void onFailure(int errorCode) {
                    }
                });
            }
        }, null);
    }

    public static void makeGetRequest(String url) {
        // Sent through the library's GET; the reply is not read.
        Warply.INSTANCE.getSingleCampaign(null, url, new CallbackReceiver<JSONObject>() {
            // Both callbacks are empty, so success and failure look the same to the caller.
            @Override
            public void onSuccess(JSONObject result) {
            }

            @Override
            public void onFailure(int errorCode) {
            }
        }, null);
    }

    /**
     * Scans the running services for one whose class name equals serviceClass's fully qualified
     * name. Since Android 8 getRunningServices returns only the calling app's own services, which
     * still covers WarplyHealthService.
     */
    private static boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) Warply.getWarplyContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry with no cap.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        // No match means the service is taken as not running, and the caller may start it.
        return false;
    }
}
