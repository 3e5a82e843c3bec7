/*
 * Lists the signed-in user's stages from the Firebase Realtime Database "stages" node and acts on
 * a picked stage according to the access level passed in the launch intent. onCreate builds a
 * uid-filtered query, feeds it to a FirebaseRecyclerAdapter whose view holders call back into
 * onStageAction, and drives a loading/content/error state helper from the adapter's callbacks. The
 * adapter only listens between onStart and onStop. READ returns the stage key to the caller and
 * closes, UPDATE and the add button open the stage editor, and DELETE removes the node.
 */
package ee.alnevia.rallytripmeter.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import ee.alnevia.rallytripmeter.AppLog;
import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.enums.AccessLevel;
import ee.alnevia.rallytripmeter.listeners.StageActionListener;
import ee.alnevia.rallytripmeter.models.Stage;
import ee.alnevia.rallytripmeter.viewholders.StageViewHolder;
import ui.state.loading.LoadingStateHelper;

public class StagesActivity extends AppCompatActivity implements StageActionListener {

    private FirebaseRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private View fab;

    private String userId;
    private DatabaseReference stagesRef;
    private Query stagesQuery;

    /**
     * Access level read from the launch intent and handed to every view holder, which decides what
     * a tap reports.
     */
    private AccessLevel crudAction;

    private LoadingStateHelper stateHelper;


    /**
     * The enum travels by name under "crud"; onCreate turns it back with valueOf, which throws if
     * the extra is absent or names no constant.
     */
    public static Intent createIntent(Context context, AccessLevel crud) {
        Intent intent = new Intent(context, StagesActivity.class);
        intent.putExtra("crud", crud.name());

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a signed-in user there is no uid to filter on, so the activity closes and
        // returns before any view or adapter is set up.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            AppLog.log(StagesActivity.class.getSimpleName(), "User needs to be authenticated");
            finish();
            return;
        }

        crudAction = AccessLevel.valueOf(getIntent().getStringExtra("crud"));
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        setContentView(R.layout.activity_stages);

        stateHelper = new LoadingStateHelper(this, findViewById(R.id.wrapper));
        // Loading stays up until the adapter first reports data or an error.
        stateHelper.showLoading();

        recyclerView = findViewById(R.id.recyclerView);

        stagesRef = FirebaseDatabase.getInstance().getReference("stages");
        // Only children whose uid field equals the current user's uid are listed; stagesRef is
        // kept so DELETE can address a child by its key.
        stagesQuery = stagesRef.orderByChild("uid").equalTo(userId);

        FirebaseRecyclerOptions<Stage> options =
                new FirebaseRecyclerOptions.Builder<Stage>()
                        .setQuery(stagesQuery, Stage.class)
                        .build();

        adapter = new FirebaseRecyclerAdapter<Stage, StageViewHolder>(options) {
            @Override
            public StageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_stage_item, parent, false);

                return new StageViewHolder(view, StagesActivity.this, crudAction);
            }

            @Override
            protected void onBindViewHolder(StageViewHolder holder, int position, Stage model) {
                // The holder is given the node's database key, which later comes back as stageRef
                // in onStageAction.
                holder.bind(model, getRef(position).getKey());
            }

            @Override
            public void onError(DatabaseError error) {
                super.onError(error);
                stateHelper.showError();
            }

            @Override
            public void onDataChanged() {
                super.onDataChanged();
                // Each processed batch of data from the query switches the screen to its content.
                stateHelper.showContent();
            }
        };

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AddStageActivity.newIntent(StagesActivity.this));
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Starting here and stopping in onStop keeps database listeners attached only while the
        // activity is visible.
        adapter.startListening();
    }

    @Override
    protected void onStop() {
        adapter.stopListening();
        super.onStop();
    }

    @Override
    public void onStageAction(Stage stage, String stageRef, AccessLevel action) {
        switch (action) {
            case CREATE:
                // CREATE is not a per-row action; new stages come from the add button instead.
                throw new IllegalArgumentException("Create defaultAction not supported");

            case READ:
                Intent data = new Intent();
                // The caller receives the chosen stage's key under "special_stage_ref" with
                // RESULT_OK.
                data.putExtra("special_stage_ref", stageRef);
                setResult(RESULT_OK, data);
                finish();
                break;

            case UPDATE:
                startActivity(AddStageActivity.newIntent(this, stageRef));
                break;

            case DELETE:
                // Removes the node by key; the adapter's live query then drops the row, with no
                // confirmation or completion check here.
                stagesRef.child(stageRef).removeValue();
                break;
        }
    }
}
