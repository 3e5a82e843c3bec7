/*
 * Binds speed limits to RecyclerView rows. Each row view is inflated from view_speed_limit_row and
 * given its limit through SpeedLimitRow.bind.
 */
package ee.alnevia.rallytripmeter.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.models.Stage.SpeedLimit;
import ee.alnevia.rallytripmeter.viewholders.SpeedLimitRow;

import java.util.List;

/**
 * Shows the given list as is; the owner changes the list and calls the matching notify method.
 */
public class SpeedLimitAdapter extends RecyclerView.Adapter<SpeedLimitRow> {
    /**
     * Held by reference rather than copied, so the owner's later changes show after a notify call,
     * and count and positions are read live.
     */
    private final List<SpeedLimit> limits;

    public SpeedLimitAdapter(List<SpeedLimit> limits) {
        this.limits = limits;
    }

    @Override
    public SpeedLimitRow onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself; the parent is
        // passed only so the row's layout params resolve against it.
        return new SpeedLimitRow(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_speed_limit_row, parent, false));
    }

    @Override
    public void onBindViewHolder(SpeedLimitRow row, int position) {
        row.bind(limits.get(position));
    }

    @Override
    public int getItemCount() {
        return limits.size();
    }
}
