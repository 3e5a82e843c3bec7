/*
 * Fills the fixed racing layout on first creation. The GPS signal goes in the top bar, the stage
 * stopwatch in row 1, stage distance and speed limit in row 2, and current, stage maximum and
 * stage average speed in row 3. Every component except the GPS signal goes through
 * LayoutFragment.custom, so components sharing a row split it by weight.
 */
package ee.alnevia.rallytripmeter.fragments.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.fragments.components.DistanceComponentFragment;
import ee.alnevia.rallytripmeter.fragments.components.GpsSignalComponent;
import ee.alnevia.rallytripmeter.fragments.components.RallyChronometerComponent;
import ee.alnevia.rallytripmeter.fragments.components.SpeedComponentFragment;
import ee.alnevia.rallytripmeter.fragments.components.SpeedLimitFragment;

/**
 * Racing: the stage stopwatch, stage distance and speeds, and the speed limit.
 */
public class RacingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_racing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the components.
        if (savedInstanceState == null) {
            // The GPS signal is added without custom, so it keeps its own default layout in the
            // top bar instead of taking a weighted share. Row 3 holds three weight-1 components, a
            // third each; row 2 holds two, half each.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.topBar, new GpsSignalComponent())
                    .add(R.id.row1, LayoutFragment.custom(new RallyChronometerComponent.StageStopperComponent()))
                    .add(R.id.row2, LayoutFragment.custom(new DistanceComponentFragment.StageTripComponent()))
                    .add(R.id.row2, LayoutFragment.custom(new SpeedLimitFragment()))
                    .add(R.id.row3, LayoutFragment.custom(new SpeedComponentFragment.CurrentSpeed()))
                    .add(R.id.row3, LayoutFragment.custom(new SpeedComponentFragment.StageMaxSpeedComponent()))
                    .add(R.id.row3, LayoutFragment.custom(new SpeedComponentFragment.StageAverageSpeedComponent()))
                    .commit();
        }
    }
}
