/*
 * Event with no data; posting it signals a permission change.
 */
package ee.alnevia.rallytripmeter.events;

public class PermissionUpdateEvent {
}
