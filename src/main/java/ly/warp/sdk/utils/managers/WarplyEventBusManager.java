package ly.warp.sdk.utils.managers;

import ly.warp.sdk.io.models.LoyaltySDKDynatraceEventModel;
import ly.warp.sdk.io.models.WarplyPacingEventModel;

/** What the library posts on the default EventBus: an analytics event or a pacing event. */
public class WarplyEventBusManager {

    private LoyaltySDKDynatraceEventModel dynatraceEvent;
    private WarplyPacingEventModel pacingEvent;

    /**
     * Each constructor sets one field and leaves the other null. Subscribers check which getter is
     * non-null to tell the two kinds apart.
     */
    public WarplyEventBusManager(LoyaltySDKDynatraceEventModel dynatraceEvent) {
        this.dynatraceEvent = dynatraceEvent;
    }

    public WarplyEventBusManager(WarplyPacingEventModel pacingEvent) {
        this.pacingEvent = pacingEvent;
    }

    /** The analytics event, or null when this carries a pacing event. */
    public LoyaltySDKDynatraceEventModel getDynatraceEvent() {
        return dynatraceEvent;
    }

    /** The pacing event, or null when this carries an analytics event. */
    public WarplyPacingEventModel getPacingEvent() {
        return pacingEvent;
    }
}
