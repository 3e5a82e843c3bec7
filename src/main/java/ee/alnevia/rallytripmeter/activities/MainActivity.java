/*
 * Main tripmeter screen: a navigation drawer either swaps the recce, liaison, racing or custom
 * layout fragments into one container or opens other screens and dialogs, and its header reflects
 * the Firebase sign-in state. It keeps a background service going: the service is started in
 * onCreate with any saved state bundle, bound from onStart to onStop, and its manager's state is
 * written into the instance bundle through the binder. Location permission is requested on each
 * start, and once it is granted connectBackgroundService posts a PermissionUpdateEvent and
 * connects the tracker. Paid items are checked against the purchase manager and show an upgrade
 * dialog when the feature is missing, while volume and media keys post trip button events.
 */
package ee.alnevia.rallytripmeter.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ee.alnevia.rallytripmeter.AppLog;
import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.dialogs.PaidFeatureDialogs;
import ee.alnevia.rallytripmeter.dialogs.WelcomeDialog;
import ee.alnevia.rallytripmeter.enums.AccessLevel;
import ee.alnevia.rallytripmeter.enums.LayoutType;
import ee.alnevia.rallytripmeter.enums.PaidFeature;
import ee.alnevia.rallytripmeter.enums.TripType;
import ee.alnevia.rallytripmeter.events.PermissionUpdateEvent;
import ee.alnevia.rallytripmeter.events.PremiumPurchasedEvent;
import ee.alnevia.rallytripmeter.events.TripButtonEvent;
import ee.alnevia.rallytripmeter.fragments.main.LayoutFragment;
import ee.alnevia.rallytripmeter.fragments.main.LiaisonFragment;
import ee.alnevia.rallytripmeter.fragments.main.RacingFragment;
import ee.alnevia.rallytripmeter.fragments.main.RecceFragment;
import ee.alnevia.rallytripmeter.helpers.AuthHelper;
import ee.alnevia.rallytripmeter.helpers.CircleTransform;
import ee.alnevia.rallytripmeter.managers.AppManagers;
import ee.alnevia.rallytripmeter.managers.TrackingManager;
import ee.alnevia.rallytripmeter.services.BackgroundService;
import ee.alnevia.rallytripmeter.services.BackgroundService.BackgroundServiceBinder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements ServiceConnection, NavigationView.OnNavigationItemSelectedListener {
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Loaded once in onCreate and shown by EasyPermissions when it explains the location request.
     */
    private String rationaleText;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; null whenever the service is
     * not bound.
     */
    private BackgroundServiceBinder serviceBinder;
    private TrackingManager tracker;

    private TextView nameView;
    private ImageView profileImage;

    private TextView usernameView;
    private View logoutButton;
    private View authWrapper;
    private AuthHelper authHelper;

    public static Intent newIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.authHelper = new AuthHelper();
        Bundle serviceState = null;
        if (savedInstanceState != null) {
            serviceState = savedInstanceState.getBundle("serviceState");
        }
        // Started before the UI is built, passing the bundle saved by onSaveInstanceState under
        // "serviceState" (null on a fresh start).
        BackgroundService.startWithBundle(this, serviceState);
        setContentView(R.layout.activity_main);
        bindViews();
        setupToolbar();
        setupDrawer();
        loadRationale();
        updateAuthUi();
        // Only on a fresh start: select recce, show its fragment and show the welcome dialog.
        // After a recreation the fragment manager restores the fragment that was shown.
        if (savedInstanceState == null) {
            this.navigationView.setCheckedItem(R.id.recce);
            onNavItemSelected(R.id.recce);
            WelcomeDialog.showWelcome(this, getSupportFragmentManager());
        }
        // Created here but only started and stopped in onStart and onStop.
        this.tracker = new TrackingManager(this);
    }

    @Override
    protected void onDestroy() {
        // The service is stopped with the activity unless it is allowed to keep running in the
        // background.
        if (!BackgroundService.canRunInBackground()) {
            BackgroundService.stop(this);
        }
        super.onDestroy();
    }

    /**
     * The premium item is hidden once PRO is owned. The first custom layout item is visible unless
     * disabled, and the second and third stay hidden unless enabled in their layout's preferences.
     */
    private void updateMenu() {
        boolean isPro = AppManagers.getInstance().getPurchaseManager().hasPaidFeature(PaidFeature.PRO);
        Menu menu = this.navigationView.getMenu();
        menu.findItem(R.id.premium).setVisible(!isPro);
        setLayoutItemVisible(menu, R.id.custom_1, true);
        setLayoutItemVisible(menu, R.id.custom_2, false);
        setLayoutItemVisible(menu, R.id.custom_3, false);
    }

    private void setLayoutItemVisible(Menu menu, int itemId, boolean showAsDefault) {
        // Each layout type has its own preferences file, found through the nav item id;
        // showAsDefault applies when the enable key has never been written.
        menu.findItem(itemId).setVisible(getLayoutPrefs(LayoutType.findByNavId(itemId).getPrefsFile()).getBoolean(getString(R.string.prefs_key_enable_layout), showAsDefault));
    }

    private SharedPreferences getLayoutPrefs(int name) {
        return getSharedPreferences(getString(name), MODE_PRIVATE);
    }

    /**
     * Redraws the drawer header from the current Firebase user; anonymous users are treated the
     * same as no user.
     */
    private void updateAuthUi() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // In this branch the header acts as a sign-in button, and the logout button and username
        // are hidden.
        if (firebaseUser == null || firebaseUser.isAnonymous()) {
            this.logoutButton.setVisibility(View.GONE);
            this.authWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.this.authHelper.signIn(MainActivity.this);
                }
            });
            this.usernameView.setVisibility(View.GONE);
            this.nameView.setText(R.string.anonymous);
            this.profileImage.setImageResource(R.drawable.ic_account_circle_white_24dp);
        } else {
            // With a photo URL the image is loaded asynchronously and cut to a circle; the
            // placeholder is set only from Lollipop up.
            if (firebaseUser.getPhotoUrl() != null) {
                RequestCreator load = Picasso.with(this).load(firebaseUser.getPhotoUrl());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    load.placeholder(R.drawable.ic_account_circle_white_24dp);
                }
                load.transform(new CircleTransform()).into(this.profileImage);
            } else {
                this.profileImage.setImageResource(R.drawable.ic_account_circle_white_24dp);
            }
            this.nameView.setText(firebaseUser.getDisplayName());
            this.logoutButton.setVisibility(View.VISIBLE);
            this.usernameView.setText(firebaseUser.getEmail());
            this.usernameView.setVisibility(View.VISIBLE);
            // Clearing the listener stops a signed-in user's header from starting a new sign-in.
            this.authWrapper.setOnClickListener(null);
        }
        // Set in both branches; once sign-out completes, the header is redrawn in its signed-out
        // form.
        this.logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.authHelper.signOut(MainActivity.this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        MainActivity.this.updateAuthUi();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 8 is the invite request started from the drawer; every other result goes to the
        // auth helper.
        if (requestCode == 8) {
            // Cancelled invites are ignored.
            if (resultCode == RESULT_OK) {
                try {
                    // One Answers invite event is logged for each invitation id; any exception is
                    // caught and logged, so a failure here cannot end the activity.
                    for (String invitationId : AppInviteInvitation.getInvitationIds(resultCode, data)) {
                        Answers.getInstance().logInvite(new InviteEvent().putMethod("Firebase App Invite").putCustomAttribute("ID", invitationId));
                    }
                    AppLog.logInfo(MainActivity.class.getSimpleName(), "App invite successful!");
                } catch (Exception e) {
                    AppLog.error(MainActivity.class.getSimpleName(), "Failed to log appinvites");
                }
            }
            return;
        }
        this.authHelper.handleActivityResult(requestCode, resultCode, data, new AuthHelper.AuthResultListener() {
            @Override
            public void onAuthResult(AuthHelper.AuthResult result) {
                // A successful sign-in redraws the header, an error shows a short snackbar, and
                // any other result is ignored.
                switch (result) {
                    case AUTHENTICATED:
                        MainActivity.this.updateAuthUi();
                        return;
                    case ERROR:
                        Snackbar.make(MainActivity.this.getWindow().getDecorView(), R.string.unsuccessful, Snackbar.LENGTH_SHORT).show();
                        return;
                    default:
                        return;
                }
            }
        });
    }

    private void loadRationale() {
        this.rationaleText = getString(R.string.location_rationale);
    }

    private void bindViews() {
        this.drawerLayout = findViewById(R.id.drawer);
        this.navigationView = findViewById(R.id.navigation);
        this.navigationView.setNavigationItemSelectedListener(this);
        this.toolbar = findViewById(R.id.toolbar);
        // The header layout is the first header view of the navigation view.
        View navHeader = this.navigationView.getHeaderView(0);
        this.logoutButton = navHeader.findViewById(R.id.logout);
        this.usernameView = navHeader.findViewById(R.id.username);
        this.profileImage = navHeader.findViewById(R.id.image);
        this.nameView = navHeader.findViewById(R.id.name);
        this.authWrapper = navHeader.findViewById(R.id.authWrapper);
    }

    private void setupToolbar() {
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    private void setupDrawer() {
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar, R.string.open_drawer, R.string.close_drawer);
        this.drawerToggle.setDrawerIndicatorEnabled(true);
        this.drawerLayout.addDrawerListener(this.drawerToggle);
        // Open the drawer once on first launch
        if (getPreferences(MODE_PRIVATE).getBoolean("hasSeenDrawer", true)) {
            this.drawerLayout.openDrawer(GravityCompat.START, true);
            getPreferences(MODE_PRIVATE).edit().putBoolean("hasSeenDrawer", false).apply();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restore makes the toolbar indicator match whether the drawer is open.
        this.drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true only when a fragment is swapped into the container; items that open another
     * screen, dialog, chooser or sign-in return false, and the navigation view then does not mark
     * them as selected. An id not handled here throws.
     */
    private boolean onNavItemSelected(int id) {
        Fragment fragment;
        switch (id) {
            case R.id.custom_1:
            case R.id.custom_2:
            case R.id.custom_3:
                // All three custom items share one check on CUSTOM_LAYOUTS; the layout type is
                // picked by nav id, e.g. custom_2 gives its own layout.
                if (AppManagers.getInstance().getPurchaseManager().hasPaidFeature(PaidFeature.CUSTOM_LAYOUTS)) {
                    fragment = LayoutFragment.newInstance(LayoutType.findByNavId(id));
                    break;
                }
                PaidFeatureDialogs.showUpgradeDialog(this);
                return false;
            case R.id.feedback:
                // Builds a mailto URI with the feedback subject and recipient from string
                // resources and lets the user choose an email app.
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:?subject=" + getString(R.string.feedback) + "&to=" + getString(R.string.feedback_email))), getString(R.string.send_email)));
                return false;
            case R.id.invite:
                // Request code 8 is what onActivityResult matches to log the sent invites.
                startActivityForResult(new AppInviteInvitation.IntentBuilder(getString(R.string.invite)).setMessage(getString(R.string.appinvite_message)).setDeepLink(Uri.parse(getString(R.string.appinvite_deep_link))).setCustomImage(Uri.parse(getString(R.string.appinvite_custom_image))).setCallToActionText(getString(R.string.appinvite_call_to_action)).build(), 8);
                return false;
            case R.id.liaison:
                fragment = new LiaisonFragment();
                break;
            case R.id.premium:
                PaidFeatureDialogs.showUpgradeDialog(this);
                return false;
            case R.id.racing:
                fragment = new RacingFragment();
                break;
            case R.id.recce:
                fragment = new RecceFragment();
                break;
            case R.id.settings:
                startActivity(SettingsActivity.newIntent(this));
                return false;
            case R.id.stages:
                // The stages screen needs a signed-in user; otherwise sign-in starts, and its
                // result comes back through onActivityResult.
                if (AuthHelper.isAuthenticated()) {
                    startActivity(StagesActivity.createIntent(this, AccessLevel.UPDATE));
                } else {
                    this.authHelper.signIn(this);
                }
                return false;
            case R.id.weather:
                if (AppManagers.getInstance().getPurchaseManager().hasPaidFeature(PaidFeature.WEATHER)) {
                    startActivity(WeatherActivity.WeatherDetailsActivity.createIntent(this));
                } else {
                    PaidFeatureDialogs.showUpgradeDialog(this);
                }
                return false;
            default:
                throw new IllegalStateException("No Fragments to show");
        }
        // The new fragment replaces the current one in the container, then the drawer closes.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        this.drawerLayout.closeDrawers();
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return onNavItemSelected(item.getItemId());
    }

    /**
     * Back first closes an open drawer; only when it is closed does back stop the service and
     * leave.
     */
    @Override
    public void onBackPressed() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawers();
        } else {
            BackgroundService.stop(this);
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshed on every start, so layout items enabled or disabled in settings show up when
        // the user returns.
        updateMenu();
        // Request code 7 links this request to connectBackgroundService, which EasyPermissions
        // runs once the permission is granted.
        EasyPermissions.requestPermissions(this, this.rationaleText, 7, Manifest.permission.ACCESS_FINE_LOCATION);
        // onStop undoes this bind.
        bindService(BackgroundService.createIntent(this), this, BIND_AUTO_CREATE | BIND_IMPORTANT);
        this.tracker.start();
        // The service is started again if it is not running, for example after it was stopped on
        // back.
        if (!BackgroundService.running) {
            BackgroundService.startWithBundle(this, null);
        }
    }

    /**
     * Runs when location permission is granted for request code 7: listeners are told the
     * permission changed and the tracker connects.
     */
    @AfterPermissionGranted(7)
    public void connectBackgroundService() {
        EventBus.getDefault().post(new PermissionUpdateEvent());
        this.tracker.onConnected();
    }

    @Subscribe
    public void onBillingUpdate(PremiumPurchasedEvent event) {
        updateMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only while bound and the binder has a manager; onCreate later hands this
        // bundle to the service.
        if (!(this.serviceBinder == null || this.serviceBinder.getManager() == null)) {
            Bundle bundle = new Bundle();
            this.serviceBinder.getManager().saveState(bundle);
            outState.putBundle("serviceState", bundle);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes the bind from onStart, so the binder field is only reliable between onStart and
        // onStop.
        unbindService(this);
        this.tracker.stop();
    }

    @Subscribe
    public void onPurchaseEvent(PremiumPurchasedEvent event) {
        // Recreating rebuilds the menu and fragments so purchased features take effect.
        recreate();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.serviceBinder = (BackgroundServiceBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.serviceBinder = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passed on so EasyPermissions can run the method annotated with request code 7 when the
        // grant arrives.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // Volume and media keys drive the trip counters
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        switch (keyCode) {
            // TRIP1 fires on key down.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if (action == KeyEvent.ACTION_DOWN) {
                    EventBus.getDefault().post(new TripButtonEvent(TripType.TRIP1));
                }
                // Returns true for both the down and up events, so these keys never reach the
                // system volume or media controls.
                return true;
            // TRIP2 needs a held press, so a short tap does nothing.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                // isLongPress is true only on the repeated down event sent once the key has been
                // held past the long-press timeout.
                if (action == KeyEvent.ACTION_DOWN && event.isLongPress()) {
                    EventBus.getDefault().post(new TripButtonEvent(TripType.TRIP2));
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }
}
