/*
 * Names six app features, from PRO to SPEED_LIMIT.
 */
package ee.alnevia.rallytripmeter.enums;

public enum PaidFeature {
    PRO, CUSTOM_LAYOUTS, WEATHER, BACKGROUND_SERVICE, ADVANCED_TIMECONTROL, SPEED_LIMIT
}
