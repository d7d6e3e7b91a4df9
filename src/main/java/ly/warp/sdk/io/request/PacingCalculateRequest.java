/*
 * Builds the body that reports a step count for a date, nesting the action "calculate", the steps
 * and the date under the "pacing" key.
 */
package ly.warp.sdk.io.request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the "pacing" call that reports the steps of a day (default today).
 */
public class PacingCalculateRequest {

    private int steps;
    private String date;

    public PacingCalculateRequest() {
        steps = 0;
        // The date is fixed when the object is built, in the device's default time zone, so a
        // request built before midnight still reports that day. Locale.US keeps the digits ASCII
        // whatever the device locale.
        date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * The count is not checked, so zero or negative values pass through unchanged.
     */
    public PacingCalculateRequest setSteps(int steps) {
        this.steps = steps;
        return this;
    }

    /**
     * The string is sent as given, with no check that it matches the default's year-month-day
     * form.
     */
    public PacingCalculateRequest setDate(String date) {
        this.date = date;
        return this;
    }

    public JSONObject toJson() {
        JSONObject body = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.putOpt("action", "calculate");
            data.putOpt("steps", steps);
            data.putOpt("date", date);
            body.putOpt("pacing", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
