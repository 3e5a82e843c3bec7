package ee.alnevia.rallytripmeter.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Remote config values used until a fetch brings others. $lat, $lng, $year, $month, $day and
 * $zoom are filled in by WeatherActivity.
 */
public final class RemoteConfigDefaults {
    public static final Map<String, Object> DEFAULTS;

    static {
        Map<String, Object> map = new HashMap<>();
        map.put("weather_forecast", "https://www.yr.no/en");
        map.put("weather_forecast_detail", "https://www.yr.no/en/forecast/daily-table/$lat,$lng?date=$year-$month-$day");
        map.put("weather_maps", "https://www.windy.com/?$lat,$lng,$zoom&date=$year-$month-$day");
        map.put("weather_maps_no_params", "https://www.windy.com/");
        DEFAULTS = Collections.unmodifiableMap(map);
    }

    private RemoteConfigDefaults() {
    }
}
