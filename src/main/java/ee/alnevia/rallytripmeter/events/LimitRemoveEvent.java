/*
 * Event naming the stage speed limit to remove by carrying the limit object itself.
 */
package ee.alnevia.rallytripmeter.events;

import ee.alnevia.rallytripmeter.models.Stage;

public class LimitRemoveEvent {
    public final Stage.SpeedLimit limit;

    public LimitRemoveEvent(Stage.SpeedLimit limit) {
        this.limit = limit;
    }
}
