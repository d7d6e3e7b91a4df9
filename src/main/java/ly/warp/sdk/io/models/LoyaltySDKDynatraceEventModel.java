package ly.warp.sdk.io.models;

/** An analytics event posted on the event bus, named by what happened. */
public class LoyaltySDKDynatraceEventModel {

    /**
     * Null until setEventName is called. It is the event's only field.
     */
    private String eventName;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
}
