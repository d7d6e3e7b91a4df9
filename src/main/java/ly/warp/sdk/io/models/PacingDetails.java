/*
 * Reads steps, goal and date from one JSON object: absent numbers become 0 and an absent date
 * becomes the empty string. None of the values can change after construction.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

/** The consumer's step count and goal for a date. */
public class PacingDetails {

    private final int steps;
    private final int goal;
    private final String date;

    public PacingDetails(JSONObject json) {
        steps = json.optInt("steps");
        goal = json.optInt("goal");
        date = json.optString("date");
    }

    public int getSteps() {
        return steps;
    }

    public int getGoal() {
        return goal;
    }

    public String getDate() {
        return date;
    }
}
