package ly.warp.sdk.io.models;

import org.json.JSONObject;

/** The logged-in consumer's profile; its metadata is kept as JSON text. */
public class Consumer {

    private final String uuid;
    private final String name;
    private final String surname;
    private final String email;
    private final String msisdn;
    private final String profileMetadata;

    /**
     * Missing string keys give "", never null.
     */
    public Consumer(JSONObject json) {
        uuid = json.optString("uuid");
        name = json.optString("name");
        surname = json.optString("surname");
        email = json.optString("email");
        msisdn = json.optString("msisdn");
        // The server sends the metadata either as an object or as a string holding one.
        Object metadata = json.opt("profile_metadata");
        // An object is stored as its JSON text and a string as given. An array, a number or an
        // absent key leaves "", never null.
        boolean usable = metadata instanceof JSONObject || metadata instanceof String;
        profileMetadata = usable ? metadata.toString() : "";
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getEmail() {
        return email;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getProfileMetadata() {
        return profileMetadata;
    }
}
