package ee.alnevia.rallytripmeter.events;

/**
 * Key of the stage whose speed limits apply; null clears it.
 */
public class SpeedLimitStageEvent {
    public final String stageId;

    public SpeedLimitStageEvent(String stageId) {
        this.stageId = stageId;
    }
}
