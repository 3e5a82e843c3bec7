/*
 * Form for creating or editing a special stage stored under the "stages" node of the Firebase
 * database. The stage comes from restored instance state, a one-time database read, or a blank
 * Stage; populateFields converts its metric values into the user's distance unit, and buildStage
 * converts the fields back to metric. Speed limit rows sit in a RecyclerView whose adapter shares
 * the activity's list, so adding or removing a limit (the latter through a LimitRemoveEvent) edits
 * that list and then notifies the adapter. Saving validates every field and row, writes the stage,
 * and closes the screen without waiting for the write to finish.
 */
package ee.alnevia.rallytripmeter.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import ee.alnevia.rallytripmeter.AppLog;
import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.adapters.SpeedLimitAdapter;
import ee.alnevia.rallytripmeter.enums.DistanceUnit;
import ee.alnevia.rallytripmeter.events.LimitRemoveEvent;
import ee.alnevia.rallytripmeter.helpers.InputHelper;
import ee.alnevia.rallytripmeter.helpers.units.UnitConverter;
import ee.alnevia.rallytripmeter.helpers.validators.NonEmptyValidator;
import ee.alnevia.rallytripmeter.helpers.validators.NumericValidator;
import ee.alnevia.rallytripmeter.managers.AppManagers;
import ee.alnevia.rallytripmeter.models.Stage;
import ee.alnevia.rallytripmeter.models.Stage.SpeedLimit;
import ee.alnevia.rallytripmeter.viewholders.SpeedLimitRow;
import ui.state.loading.LoadingStateHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddStageActivity extends AppCompatActivity implements ValueEventListener {
    private EditText rallyNameView;
    private EditText stageLengthView;
    private EditText stageNameView;
    private RecyclerView speedLimitsList;
    private DistanceUnit unit;
    private EditText maxSpeedView;

    /**
     * The same list object is handed to the adapter and later set on the built stage, so changes
     * made here are what both display and save.
     */
    private List<SpeedLimit> speedLimits;
    private SpeedLimitAdapter speedLimitAdapter;

    private LoadingStateHelper stateManager;
    /**
     * Null means a new stage, which gets a fresh key from push() on save; otherwise the existing
     * child with this key is overwritten.
     */
    private String stageKey;

    private View fabButton;

    private View addLimitButton;
    private DatabaseReference stageReference;

    /**
     * Shared by the FAB and by the loading helper's retry action, so both run the same
     * validate-and-save path.
     */
    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AddStageActivity.this.saveStage();
        }
    };

    /**
     * The key travels under the "specialStage" extra; passing null opens the form for a new stage.
     */
    public static Intent newIntent(Context context, String stageKey) {
        Intent intent = new Intent(context, AddStageActivity.class);
        intent.putExtra("specialStage", stageKey);
        return intent;
    }

    public static Intent newIntent(Context context) {
        return newIntent(context, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_stage);
        this.unit = AppManagers.getInstance().getDistanceUnit();
        this.stageKey = getIntent().getStringExtra("specialStage");
        this.stageReference = FirebaseDatabase.getInstance().getReference("stages");
        bindViews();
        // Restored state wins over a database reload, so edits made before a rotation are kept
        // rather than replaced by the stored copy.
        if (savedInstanceState != null && savedInstanceState.containsKey("specialStage")) {
            populateFields(savedInstanceState.getParcelable("specialStage"));
        } else if (this.stageKey != null) {
            // A one-time read whose result arrives in onDataChange or onCancelled; the loading
            // state stays visible until one of them runs.
            this.stageReference.child(this.stageKey).addListenerForSingleValueEvent(this);
            this.stateManager.showLoading();
        } else {
            populateFields(new Stage());
        }
    }

    private void bindViews() {
        this.stateManager = new LoadingStateHelper(this, findViewById(R.id.wrapper));
        this.stageNameView = findViewById(R.id.stageName);
        this.stageLengthView = findViewById(R.id.stageLength);
        this.rallyNameView = findViewById(R.id.rallyName);
        this.addLimitButton = findViewById(R.id.addLimit);
        this.speedLimitsList = findViewById(R.id.speedLimits);
        this.addLimitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddStageActivity.this.speedLimits.add(new SpeedLimit());
                AddStageActivity.this.speedLimitAdapter.notifyItemInserted(AddStageActivity.this.speedLimits.size() - 1);
            }
        });
        this.maxSpeedView = findViewById(R.id.maxSpeedMs);
        this.fabButton = findViewById(R.id.fab);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setAutoMeasureEnabled(true);
        this.speedLimitsList.setLayoutManager(layoutManager);
        this.fabButton.setOnClickListener(this.saveClickListener);
        this.stateManager.setRetryListener(this.saveClickListener);
    }

    /**
     * Values are stored in metric, so the converter goes from METRIC to the display unit. Length
     * gets two decimals with US symbols, so the decimal mark is a dot whatever the device locale;
     * speed is shown as a whole number. Building a new adapter here also replaces any previous
     * one, for example when the database read finishes.
     */
    private void populateFields(Stage stage) {
        DecimalFormat wholeFormat = new DecimalFormat("0");
        DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        UnitConverter converter = new UnitConverter(DistanceUnit.METRIC, this.unit);
        this.stageNameView.setText(stage.getStageName());
        this.stageLengthView.setText(InputHelper.formatValue(stage.getStageLengthMeters(), decimalFormat, converter, UnitConverter.LENGTH_DISPLAY));
        this.maxSpeedView.setText(InputHelper.formatValue(stage.getMaxSpeedMs(), wholeFormat, converter, UnitConverter.SPEED_DISPLAY));
        this.rallyNameView.setText(stage.getRallyName());
        this.speedLimits = stage.getSpeedLimits();
        this.speedLimitAdapter = new SpeedLimitAdapter(this.speedLimits);
        this.speedLimitsList.setAdapter(this.speedLimitAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // While an existing stage is still loading there is nothing to save, and it loads again.
        if (this.speedLimitAdapter != null) {
            outState.putParcelable("specialStage", buildStage());
        }
    }

    private boolean validateInput() {
        // The && chain stops at the first failing field, in the order rally name, length, max
        // speed, stage name; max speed is checked as numeric, the other three as non-empty.
        boolean isValid = InputHelper.validate(this.rallyNameView, new NonEmptyValidator()) && InputHelper.validate(this.stageLengthView, new NonEmptyValidator()) && InputHelper.validate(this.maxSpeedView, new NumericValidator()) && InputHelper.validate(this.stageNameView, new NonEmptyValidator());
        // Each row reports its own validity through its view holder; once isValid is false, the &&
        // skips the rest of the rows.
        for (int i = 0; i < this.speedLimitAdapter.getItemCount(); i++) {
            isValid = isValid && ((SpeedLimitRow) this.speedLimitsList.findViewHolderForAdapterPosition(i)).isValid();
        }
        return isValid;
    }

    /**
     * Runs the converter the opposite way from populateFields, from the user's unit back to
     * metric. It needs a signed-in Firebase user for the uid, and it stamps a new timestamp on
     * every call, including the one from onSaveInstanceState.
     */
    private Stage buildStage() {
        UnitConverter converter = new UnitConverter(this.unit, DistanceUnit.METRIC);
        Stage stage = new Stage();
        stage.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
        stage.setRallyName(this.rallyNameView.getText().toString().trim());
        stage.setStageName(this.stageNameView.getText().toString().trim());
        stage.setNewTimestamp();
        stage.setMaxSpeedMs(InputHelper.parseValue(this.maxSpeedView, converter, UnitConverter.SPEED_INPUT));
        stage.setStageLengthMeters(InputHelper.parseValue(this.stageLengthView, converter, UnitConverter.LENGTH_INPUT));
        // Each row's saveValues runs before the shared list is attached to the stage.
        for (int i = 0; i < this.speedLimitAdapter.getItemCount(); i++) {
            ((SpeedLimitRow) this.speedLimitsList.findViewHolderForAdapterPosition(i)).saveValues();
        }
        stage.setSpeedLimits(this.speedLimits);
        return stage;
    }

    /**
     * Rows are rebound so speed limits redisplay in the new unit; the null check skips this while
     * a stored stage is still loading.
     */
    @Subscribe
    public void onUnitChange(DistanceUnit event) {
        this.unit = event;
        if (this.speedLimitAdapter != null) {
            this.speedLimitAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so unit changes and limit removals posted
        // while the screen is stopped never reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The write is started and the activity finishes at once; a failed write is only logged. If
     * validation fails, the form is shown again so the user can correct it.
     */
    public void saveStage() {
        if (validateInput()) {
            this.stateManager.showLoading();
            DatabaseReference reference = this.stageKey == null ? this.stageReference.push() : this.stageReference.child(this.stageKey);
            reference.setValue(buildStage()).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    AppLog.error(AddStageActivity.class.getSimpleName(), "Failed to post value", e);
                }
            });
            finish();
            return;
        }
        this.stateManager.showContent();
    }

    @Subscribe
    public void onLimitRemoveEvent(LimitRemoveEvent event) {
        // The same index drives both the removal and the notification, so the adapter animates the
        // row that was actually removed.
        int index = this.speedLimits.indexOf(event.limit);
        this.speedLimits.remove(index);
        this.speedLimitAdapter.notifyItemRemoved(index);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // The snapshot is mapped onto Stage by Firebase and then fills the form the same way a
        // restored or blank stage would.
        populateFields(dataSnapshot.getValue(Stage.class));
        this.stateManager.showContent();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        this.stateManager.showError();
    }
}
