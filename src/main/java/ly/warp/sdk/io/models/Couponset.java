/*
 * Holds one couponset read from a reply, either through the JSON constructor or, starting from the
 * empty constructor, through setters. The JSON constructor flattens the nested expiration object
 * to its value text and turns the decimal final price into a whole number.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

/** A couponset: the offer that the consumer's coupons are issued from. */
public class Couponset {

    private String uuid;
    private String name;
    private String description;
    private String shortDescription;
    private String imgPreview;
    private String expiration;
    private String discount;
    private String terms;
    private String merchantUuid;
    private String innerText;
    private String discountType;
    /**
     * Holds a whole number because the JSON constructor drops any fraction.
     */
    private int finalPrice;

    /**
     * Leaves every string null and finalPrice 0 until the setters run.
     */
    public Couponset() {
    }

    public Couponset(JSONObject json) {
        // Each missing string key reads as the empty string, not null.
        uuid = json.optString("uuid");
        name = json.optString("name");
        description = json.optString("description");
        shortDescription = json.optString("short_description");
        imgPreview = json.optString("img_preview");
        // Only an object-valued "expiration" is read; a plain string there, or no key at all,
        // gives "".
        JSONObject exp = json.optJSONObject("expiration");
        expiration = exp != null ? exp.optString("value") : "";
        discount = json.optString("discount");
        terms = json.optString("terms");
        merchantUuid = json.optString("merchant_uuid");
        innerText = json.optString("inner_text");
        discountType = json.optString("discount_type");
        // Truncates toward zero: a final_price of 12.99 becomes 12 and -3.7 becomes -3; a missing
        // key gives 0.
        finalPrice = Double.valueOf(json.optDouble("final_price", 0)).intValue();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public String getShortDescription() {
        return shortDescription;
    }

    /**
     * Setters and getters mix camelCase and underscore names, such as setShort_description,
     * getDiscount_type and getFinal_price, and callers must use these names exactly as written.
     */
    public void setShort_description(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getImgPreview() {
        return imgPreview;
    }

    public void setImg_preview(String imgPreview) {
        this.imgPreview = imgPreview;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getMerchantUuid() {
        return merchantUuid;
    }

    public void setMerchantUuid(String merchantUuid) {
        this.merchantUuid = merchantUuid;
    }

    public String getInnerText() {
        return innerText;
    }

    public void setInnerText(String innerText) {
        this.innerText = innerText;
    }

    /**
     * Returns the same field that setDiscount_type writes.
     */
    public String getDiscount_type() {
        return discountType;
    }

    public void setDiscount_type(String discountType) {
        this.discountType = discountType;
    }

    public int getFinal_price() {
        return finalPrice;
    }

    public void setFinal_price(int finalPrice) {
        this.finalPrice = finalPrice;
    }
}
