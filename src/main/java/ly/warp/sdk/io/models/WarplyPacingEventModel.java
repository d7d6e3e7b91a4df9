package ly.warp.sdk.io.models;

/** An event-bus event telling the app whether to show the steps (pacing) feature. */
public class WarplyPacingEventModel {

    /**
     * False until set, so an event that is never set asks to hide the feature.
     */
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
