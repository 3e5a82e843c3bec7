/*
 * Fills the fixed liaison layout on first creation. Row 1 holds the rally time, row 2 the allowed
 * time and last TC out, row 3 the next TC in and its countdown, and row 4 both trips. Every
 * component goes through LayoutFragment.custom, so components that share a row split it by weight.
 */
package ee.alnevia.rallytripmeter.fragments.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.fragments.components.DistanceComponentFragment;
import ee.alnevia.rallytripmeter.fragments.components.RallyChronometerComponent;
import ee.alnevia.rallytripmeter.fragments.components.TimeComponentFragment;

/**
 * Liaison: rally clock, time controls and the countdown to the next TC, with both trips.
 */
public class LiaisonFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_liaison, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the components.
        if (savedInstanceState == null) {
            // Adds run in order within the single transaction, so allowed time comes before last
            // TC out in row 2, and likewise in rows 3 and 4. With weight 1, two components per row
            // get half the row each.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.row1, LayoutFragment.custom(new RallyChronometerComponent.RallyTimeComponent()))
                    .add(R.id.row2, LayoutFragment.custom(new TimeComponentFragment.AllowedTimeComponent()))
                    .add(R.id.row2, LayoutFragment.custom(new TimeComponentFragment.LastTcOutComponent()))
                    .add(R.id.row3, LayoutFragment.custom(new TimeComponentFragment.NextTcInComponent()))
                    .add(R.id.row3, LayoutFragment.custom(new RallyChronometerComponent.NextTcInTimerComponent()))
                    .add(R.id.row4, LayoutFragment.custom(new DistanceComponentFragment.Trip1()))
                    .add(R.id.row4, LayoutFragment.custom(new DistanceComponentFragment.Trip2()))
                    .commit();
        }
    }
}
