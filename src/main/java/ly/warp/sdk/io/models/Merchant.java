/*
 * Holds one merchant read from a reply, either through the JSON constructor or, starting from the
 * empty constructor, through setters. Coordinates are doubles that fall back to 0 when absent, so
 * a merchant without a location sits at 0,0.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

/** A merchant (shop) with its contact details and location. */
public class Merchant {

    private String uuid;
    private String name;
    private String address;
    private String website;
    private String telephone;
    private double latitude;
    private double longitude;
    private String imgPreview;
    private String adminName;

    /**
     * Leaves the strings null and both coordinates at 0.0 until set.
     */
    public Merchant() {
    }

    public Merchant(JSONObject json) {
        // Missing string keys read as empty strings rather than null.
        uuid = json.optString("uuid");
        name = json.optString("name");
        address = json.optString("address");
        website = json.optString("website");
        telephone = json.optString("telephone");
        // Uses a fallback of 0, so absent or non-numeric values read as 0.0, the same as a real
        // coordinate of zero.
        latitude = json.optDouble("latitude", 0);
        longitude = json.optDouble("longitude", 0);
        imgPreview = json.optString("img_preview");
        adminName = json.optString("admin_name");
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getImgPreview() {
        return imgPreview;
    }

    /**
     * The setters for img_preview and admin_name keep the underscore names, while their getters
     * are getImgPreview and getAdminName.
     */
    public void setImg_preview(String imgPreview) {
        this.imgPreview = imgPreview;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdmin_name(String adminName) {
        this.adminName = adminName;
    }
}
