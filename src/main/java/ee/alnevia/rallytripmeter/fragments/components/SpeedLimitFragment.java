/*
 * Shows the speed limit of a chosen stage and signals when the current speed breaks it. The stage
 * ID arrives as a sticky SpeedLimitStageEvent, which attaches a Firebase value listener to
 * stages/<id>. Each Stage snapshot, location fix or trip distance update goes through
 * updateLimits, which redraws SpeedLimitView and beeps once per violation. A tap opens a menu, for
 * paid users only, to clear the stage or pick a new one. Picking goes through sign-in first when
 * needed, and the chosen ID is posted back as a sticky event.
 */
package ee.alnevia.rallytripmeter.fragments.components;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import ee.alnevia.rallytripmeter.AppLog;
import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.activities.BaseActivity;
import ee.alnevia.rallytripmeter.activities.StagesActivity;
import ee.alnevia.rallytripmeter.dialogs.PaidFeatureDialogs;
import ee.alnevia.rallytripmeter.enums.AccessLevel;
import ee.alnevia.rallytripmeter.enums.PaidFeature;
import ee.alnevia.rallytripmeter.events.SpeedLimitStageEvent;
import ee.alnevia.rallytripmeter.helpers.AuthHelper;
import ee.alnevia.rallytripmeter.helpers.units.UnitConverter;
import ee.alnevia.rallytripmeter.models.Stage;
import ee.alnevia.rallytripmeter.models.TripEvents;
import ee.alnevia.rallytripmeter.managers.AppManagers;
import ee.alnevia.rallytripmeter.views.SpeedLimitView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SpeedLimitFragment extends EventBusComponentFragment implements ValueEventListener {
    /**
     * Request code that marks the stage picker's result in onActivityResult.
     */
    private static final int REQUEST_CHOOSE_STAGE = 70;
    private SpeedLimitView speedLimitView;
    private UnitConverter unitConverter;
    private Stage stage;
    /**
     * Latest location speed in m/s and latest trip distance. Both are passed to Stage to check
     * limits.
     */
    private float speedMS;
    private float totalDistance;
    private ToneGenerator toneGenerator;
    /**
     * True while the current violation has already been signalled, so a violation beeps once. It
     * clears when the speed falls back within the limit.
     */
    private boolean playingTone = false;
    private AuthHelper authHelper;
    private DatabaseReference stagesRef;
    /**
     * The Firebase node listened to at present. It is null when no stage is selected or the view
     * is destroyed.
     */
    private Query currentStageQuery;

    private void startSelectStageActivity() {
        startActivityForResult(StagesActivity.createIntent(getContext(), AccessLevel.READ), REQUEST_CHOOSE_STAGE);
    }

    private View.OnClickListener onWrapperClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without the paid feature, the tap only offers an upgrade. The cast fails, and is
            // logged, if the host activity is not a BaseActivity.
            if (!AppManagers.getInstance().getPurchaseManager().hasPaidFeature(PaidFeature.SPEED_LIMIT)) {
                try {
                    PaidFeatureDialogs.showUpgradeDialog((BaseActivity) getActivity());
                } catch (ClassCastException | NullPointerException e) {
                    AppLog.log(SpeedLimitFragment.class, "Cannot open dialog", e);
                }
            } else {
                final PopupMenu popupMenu = new PopupMenu(getContext(), speedLimitView);
                popupMenu.inflate(R.menu.speed_limit_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.clear:
                                // A sticky null ID reaches onSpeedLimitUpdateEvent, which clears
                                // the limits and detaches the Firebase listener.
                                EventBus.getDefault().postSticky(new SpeedLimitStageEvent(null));
                                break;
                            case R.id.choose:
                                if (AuthHelper.isAuthenticated()) {
                                    startSelectStageActivity();
                                } else {
                                    // Sign-in reports back through onActivityResult, which opens
                                    // the stage picker when authentication succeeds.
                                    authHelper.signIn(getActivity());
                                }
                                break;
                            case R.id.cancel:
                                popupMenu.dismiss();
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stage selection follows only a successful sign-in.
        authHelper.handleActivityResult(requestCode, resultCode, data, new AuthHelper.AuthResultListener() {
            @Override
            public void onAuthResult(AuthHelper.AuthResult result) {
                if (result == AuthHelper.AuthResult.AUTHENTICATED) {
                    startSelectStageActivity();
                }
            }
        });

        // The picker returns the stage ID in the "special_stage_ref" extra. Posting it sticky also
        // restores the selection for fragments created later.
        if (requestCode == REQUEST_CHOOSE_STAGE && resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().postSticky(new SpeedLimitStageEvent(data.getStringExtra("special_stage_ref")));
        }
    }

    @Subscribe(sticky = true)
    public void onSpeedLimitUpdateEvent(SpeedLimitStageEvent event) {
        // Clears the view at once, because a null ID attaches no listener, so no snapshot would
        // arrive to clear it.
        if (event.stageId == null) {
            updateLimits(null);
        }
        updateStageNode(event.stageId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stagesRef = FirebaseDatabase.getInstance().getReference().child("stages");
        // The tone uses the alarm stream at full volume and is released in onDestroy.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
        authHelper = new AuthHelper();
    }

    @Override
    public void onDestroy() {
        toneGenerator.release();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_speed_limit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(onWrapperClicked);
        speedLimitView = view.findViewById(R.id.speedLimitView);
    }

    @Override
    public void onDestroyView() {
        // Detaching here stops snapshots that would update a destroyed view. The sticky event
        // attaches the listener again when the view is rebuilt.
        removeStageListener();
        super.onDestroyView();
    }

    @Subscribe(sticky = true)
    public void onLocation(Location location) {
        speedMS = location.getSpeed();
        updateLimits(stage);
    }

    @Subscribe(sticky = true)
    public void onTrip2(TripEvents.TripStats stats) {
        totalDistance = stats.getTrip();
        updateLimits(stage);
    }

    /**
     * Also stores the stage for the location and trip handlers. A null stage hides the limit and
     * clears the beep state.
     */
    public void updateLimits(Stage stage) {
        this.stage = stage;
        if (stage == null) {
            speedLimitView.setActivated(false);
            speedLimitView.setLimit(null);
            if (playingTone) {
                playingTone = false;
            }
        } else {
            speedLimitView.setActivated(stage.areLimitsViolated(speedMS, totalDistance));
            speedLimitView.setLimit(stage.getCurrentLimit(totalDistance));

            final boolean speedViolated = stage.areLimitsViolated(speedMS, totalDistance);
            // Beeps only when both the speed-limit and tone settings are on, and only on the first
            // update of a violation. For example, three violating fixes in a row give one beep.
            if (AppManagers.getInstance().isSpeedLimitEnabled() && AppManagers.getInstance().isToneEnabled() && speedViolated && !playingTone) {
                playingTone = true;
                toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP);
            } else if (!speedViolated) {
                playingTone = false;
            }
        }
    }

    private void removeStageListener() {
        if (currentStageQuery != null) {
            currentStageQuery.removeEventListener(this);
            currentStageQuery = null;
        }
    }

    private void addStageListener(String stageId) {
        // Only one query may be active, so callers must remove the old one first, as
        // updateStageNode does.
        if (currentStageQuery != null) {
            throw new IllegalStateException("currently active listener!");
        }
        if (stageId != null) {
            currentStageQuery = stagesRef.child(stageId);
            currentStageQuery.addValueEventListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (AppManagers.getInstance().isSpeedLimitEnabled()) {
            show();
        } else {
            hide();
        }
    }

    /**
     * The order matters: the old listener is removed before the new one is added, otherwise
     * addStageListener throws.
     */
    private void updateStageNode(String stageId) {
        removeStageListener();
        addStageListener(stageId);
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // A stage node that does not exist yields a null Stage, which clears the display.
        updateLimits(snapshot.getValue(Stage.class));
    }

    @Override
    public void onCancelled(DatabaseError error) {

    }
}
