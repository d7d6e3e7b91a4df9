/*
 * Holds one coupon as parsed from a reply, plus display fields that the JSON constructor leaves
 * unset and callers fill through setters: name, description, image, inner text, discount type and
 * final price. The no-argument constructor leaves every field at its default, so strings are null
 * and numbers 0 until set.
 */
package ly.warp.sdk.io.models;

import java.util.Date;

import org.json.JSONObject;

/** One of the consumer's coupons, with texts copied from its couponset once matched. */
public class Coupon {

    private String coupon;
    private String couponsetUuid;
    private int status;
    private String expiration;
    /**
     * Neither constructor sets this field; it stays null until setExpirationDate is called, and it
     * is kept apart from the expiration text.
     */
    private Date expirationDate;
    private String discount;
    private String merchantUuid;
    private JSONObject changesDates;
    private String name;
    private String description;
    private String image;
    private String innerText;
    private String discountType;
    /**
     * Stays 0 when never set, so a zero here may mean unset rather than a real price of zero.
     */
    private int finalPrice;

    public Coupon() {
    }

    /**
     * Missing string keys read as empty strings and a missing status as 0; changesDates is null
     * when the key is absent or not an object.
     */
    public Coupon(JSONObject json) {
        coupon = json.optString("coupon");
        couponsetUuid = json.optString("couponset_uuid");
        // Read with optInt, so a numeric string such as "2" also reads as 2.
        status = json.optInt("status");
        expiration = json.optString("expiration");
        discount = json.optString("discount");
        merchantUuid = json.optString("merchant_uuid");
        changesDates = json.optJSONObject("changes_dates");
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getCouponsetUuid() {
        return couponsetUuid;
    }

    public void setCouponsetUuid(String couponsetUuid) {
        this.couponsetUuid = couponsetUuid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getMerchantUuid() {
        return merchantUuid;
    }

    public void setMerchantUuid(String merchantUuid) {
        this.merchantUuid = merchantUuid;
    }

    public JSONObject getChangesDates() {
        return changesDates;
    }

    public void setChangesDates(JSONObject changesDates) {
        this.changesDates = changesDates;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getInnerText() {
        return innerText;
    }

    public void setInnerText(String innerText) {
        this.innerText = innerText;
    }

    public String getDiscountType() {
        return discountType;
    }

    /**
     * This setter is named setDiscount_type while the getter is getDiscountType; both use the same
     * field.
     */
    public void setDiscount_type(String discountType) {
        this.discountType = discountType;
    }

    public int getFinalPrice() {
        return finalPrice;
    }

    /**
     * Pairs with getFinalPrice despite the underscore in its name.
     */
    public void setFinal_price(int finalPrice) {
        this.finalPrice = finalPrice;
    }
}
