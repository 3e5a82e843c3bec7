/*
 * Shows a weather web page in a WebView, and each subclass chooses the page URL. onCreate finds
 * the views, then setupWebView configures the WebView and asks the fused location client for the
 * last known location. That location and TimeManager's calendar go to buildUrl, and the result is
 * stored in pageUrl and loaded. pageUrl also decides which origin may read geolocation. The page
 * stays hidden behind a progress bar until a load finishes, back steps through the WebView's
 * history first, and WebView state is saved and restored with the activity.
 */
package ee.alnevia.rallytripmeter.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.managers.TimeManager;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public abstract class WeatherActivity extends AppCompatActivity {


    private WebView webView;
    /**
     * Set just before each load; the geolocation prompt compares the asking origin against it.
     */
    private String pageUrl = "";
    private ContentLoadingProgressBar progressBar;

    /**
     * Protected so subclasses can show or hide it once super.onCreate has found it.
     */
    protected FloatingActionButton fab;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weather);
        webView = findViewById(R.id.webContainer);
        progressBar = findViewById(R.id.progress);
        fab =  findViewById(R.id.fab);

        // Needs the views found above, so it must run after they are assigned.
        setupWebView();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Brings back the WebView history that onSaveInstanceState stored.
        webView.restoreState(savedInstanceState);
    }

    private void setupWebView() {
        progressBar.show();
        // Kept invisible until onPageFinished so a half-rendered page is not shown.
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Every finished load reveals the view and runs a script that hides the page's
                // 'slider' element, which works only because JavaScript was enabled above.
                progressBar.hide();
                view.setVisibility(View.VISIBLE);
                view.loadUrl("javascript:(function() { document.getElementById('slider').style.display='none';})()");
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation only to the weather page's own origin, and only for this visit,
                // so the page gets the location without a prompt.
                Uri asking = Uri.parse(origin), page = Uri.parse(pageUrl);
                callback.invoke(origin, TextUtils.equals(asking.getScheme(), page.getScheme()) && TextUtils.equals(asking.getAuthority(), page.getAuthority()), false);
            }
        });
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        try {
            LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // getLastLocation can deliver null when no fix is known; each buildUrl then
                    // falls back to a URL without coordinates.
                    pageUrl = buildUrl(location, TimeManager.getInstance().getCalendar());
                    webView.loadUrl(pageUrl);
                }
            });
        } catch (SecurityException e) {
            //no permission to access location, fall back to the last sticky location event
            pageUrl = buildUrl(EventBus.getDefault().getStickyEvent(Location.class), TimeManager.getInstance().getCalendar());
            webView.loadUrl(pageUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves through pages visited inside the WebView before it leaves the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    /**
     * Receives a location that may be null and returns the URL to load; every value is read from
     * Firebase Remote Config.
     */
    protected abstract String buildUrl(Location location, Calendar date);

    public static class WeatherDetailsActivity extends WeatherActivity {

        public static Intent createIntent(Context context) {
            return new Intent(context, WeatherDetailsActivity.class);
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Only the detail screen offers the button, which opens the map screen.
            fab.show();
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(WeatherMapActivity.createIntent(WeatherDetailsActivity.this));
                }
            });
        }

        @Override
        protected String buildUrl(Location location, Calendar date) {
            // A missing location or date gives the plain "weather_forecast" URL with no
            // placeholders filled.
            if (location == null || date ==null) {
                return FirebaseRemoteConfig.getInstance().getValue("weather_forecast").asString();
            }

            // Each $name placeholder is replaced literally wherever it occurs. Calendar.MONTH is
            // zero-based, so one is added: a March date fills $month with 3.
            return FirebaseRemoteConfig.getInstance().getValue("weather_forecast_detail").asString()
                    .replace("$lat", "" + location.getLatitude())
                    .replace("$lng", "" + location.getLongitude())
                    .replace("$year", "" + date.get(Calendar.YEAR))
                    .replace("$month", "" + (date.get(Calendar.MONTH) + 1))
                    .replace("$day", "" + date.get(Calendar.DAY_OF_MONTH));

        }
    }

    public static class WeatherMapActivity extends WeatherActivity {

        public static Intent createIntent(Context context) {
            return new Intent(context, WeatherMapActivity.class);
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The map screen has no next screen, so the inherited button is hidden.
            fab.hide();
        }

        @Override
        protected String buildUrl(Location location, Calendar date) {
            // Without a location the "weather_maps_no_params" URL is used as is.
            if (location == null) {
                return FirebaseRemoteConfig.getInstance().getValue("weather_maps_no_params").asString();
            }

            // Same substitution as the detail URL plus a fixed zoom: $zoom always becomes "10".
            return FirebaseRemoteConfig.getInstance().getValue("weather_maps").asString()
                    .replace("$lat", "" + location.getLatitude())
                    .replace("$lng", "" + location.getLongitude())
                    .replace("$year", "" + date.get(Calendar.YEAR))
                    .replace("$month", "" + (date.get(Calendar.MONTH) + 1))
                    .replace("$day", "" + date.get(Calendar.DAY_OF_MONTH))
                    .replace("$zoom", "10");
        }
    }
}
