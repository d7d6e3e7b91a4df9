/*
 * Declares the Retrofit HTTP calls for couponsets, user coupons and merchants. Each call fills
 * {appUuid} into its path, sends the given model as the POST body, and carries the same six
 * loyalty and device headers. Retrofit builds the request only when the returned Call is executed
 * or enqueued.
 */
package ly.warp.sdk.io.volley;

import ly.warp.sdk.io.models.CouponModel;
import ly.warp.sdk.io.models.CouponRequestModel;
import ly.warp.sdk.io.models.CouponsetModel;
import ly.warp.sdk.io.models.CouponsetRequestModel;
import ly.warp.sdk.io.models.MerchantModel;
import ly.warp.sdk.io.models.MerchantsRequestModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {
    /**
     * Shares the merchants endpoint path, including its trailing slash, so the body model
     * determines what the server returns.
     */
    @POST("/api/mobile/v2/{appUuid}/context/")
    Call<CouponsetModel> getCouponsets(@Path("appUuid") String appUuid, @Body CouponsetRequestModel body, @Header("loyalty-date") String loyaltyDate, @Header("loyalty-bundle-id") String loyaltyBundleId, @Header("unique-device-id") String uniqueDeviceId, @Header("channel") String channel, @Header("loyalty-web-id") String loyaltyWebId, @Header("loyalty-signature") String loyaltySignature);

    /**
     * This is the only call under the oauth path, and it has no trailing slash. It also takes an
     * Authorization header, which the other two calls lack.
     */
    @POST("/oauth/{appUuid}/context")
    Call<CouponModel> getUserCoupons(@Path("appUuid") String appUuid, @Body CouponRequestModel body, @Header("loyalty-date") String loyaltyDate, @Header("loyalty-bundle-id") String loyaltyBundleId, @Header("unique-device-id") String uniqueDeviceId, @Header("channel") String channel, @Header("loyalty-web-id") String loyaltyWebId, @Header("loyalty-signature") String loyaltySignature, @Header("Authorization") String token);

    /**
     * Sends a MerchantsRequestModel to the same context path as getCouponsets and parses the
     * response as a MerchantModel.
     */
    @POST("/api/mobile/v2/{appUuid}/context/")
    Call<MerchantModel> getMerchants(@Path("appUuid") String appUuid,
                                                                          @Body MerchantsRequestModel body, @Header("loyalty-date") String loyaltyDate, @Header("loyalty-bundle-id") String loyaltyBundleId, @Header("unique-device-id") String uniqueDeviceId, @Header("channel") String channel, @Header("loyalty-web-id") String loyaltyWebId, @Header("loyalty-signature") String loyaltySignature
    );
}
