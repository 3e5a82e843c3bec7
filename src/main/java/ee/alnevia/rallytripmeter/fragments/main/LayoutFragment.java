/*
 * Builds one custom layout screen from its LayoutType argument. On first creation it reads the
 * chosen component names from that layout's preferences file. It then walks the full component
 * values list in order and adds a fragment for each chosen name to the components container in one
 * child transaction. createComponent turns a name into a fragment, and custom gives each fragment
 * the same weighted-layout arguments; LiaisonFragment, RacingFragment and RecceFragment also use
 * custom. On recreation nothing is added, and the child fragment manager restores the earlier
 * components.
 */
package ee.alnevia.rallytripmeter.fragments.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.enums.LayoutType;
import ee.alnevia.rallytripmeter.fragments.components.BaseComponentFragment;
import ee.alnevia.rallytripmeter.fragments.components.DistanceComponentFragment;
import ee.alnevia.rallytripmeter.fragments.components.GpsSignalComponent;
import ee.alnevia.rallytripmeter.fragments.components.HeadingComponentFragment;
import ee.alnevia.rallytripmeter.fragments.components.RallyChronometerComponent;
import ee.alnevia.rallytripmeter.fragments.components.SpeedComponentFragment;
import ee.alnevia.rallytripmeter.fragments.components.SpeedLimitFragment;
import ee.alnevia.rallytripmeter.fragments.components.TimeComponentFragment;
import ee.alnevia.rallytripmeter.fragments.components.TripControlToolbar;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A custom layout: the components chosen in that layout's own preferences file, stacked in the
 * order of the components array.
 */
public class LayoutFragment extends Fragment {
    /**
     * The type is stored by its enum name, a string the Bundle can hold, and valueOf turns it back
     * into the type in onViewCreated.
     */
    private static final String ARG_LAYOUT_TYPE = "layoutType";

    public static LayoutFragment newInstance(LayoutType type) {
        Bundle args = new Bundle();
        args.putString(ARG_LAYOUT_TYPE, type.name());
        LayoutFragment fragment = new LayoutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Custom-layout arguments: the component shares its LinearLayout parent by weight (and
    // leaves the space to its siblings while hidden).
    static BaseComponentFragment custom(BaseComponentFragment fragment) {
        Bundle args = new Bundle();
        args.putBoolean(BaseComponentFragment.ARG_IS_CUSTOM_LAYOUT, true);
        args.putInt(BaseComponentFragment.ARG_CUSTOM_MARGIN, 4);
        // Weight 1 on every component lets siblings in one parent split it evenly: three
        // components in a row get a third each, and two get half each.
        args.putFloat(BaseComponentFragment.ARG_CUSTOM_LAYOUT_WEIGHT, 1f);
        // This replaces any arguments the fragment already had, so custom must only be used on a
        // newly constructed component.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the components.
        if (savedInstanceState != null) {
            return;
        }
        // valueOf throws if the name matches no constant; newInstance always stores a valid
        // constant name.
        LayoutType type = LayoutType.valueOf(getArguments().getString(ARG_LAYOUT_TYPE));
        // Each layout reads its own private preferences file, named by its type's string resource,
        // so the three layouts keep separate choices.
        SharedPreferences prefs = getContext().getSharedPreferences(getString(type.getPrefsFile()), Context.MODE_PRIVATE);
        // Until the layout's settings are saved, the settings screen's default choice applies.
        Set<String> defaults = new HashSet<>(Arrays.asList(getResources().getStringArray(R.array.layout_components_default)));
        // A saved empty set adds no components; the defaults apply only while the key is absent.
        // The returned set is only read here, never modified.
        Set<String> chosen = prefs.getStringSet(getString(R.string.prefs_key_layout_components), defaults);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Iterating the values array rather than the chosen set sets the on-screen order, whatever
        // order the set holds. Chosen names that are not in the array are ignored.
        for (String name : getResources().getStringArray(R.array.layout_component_values)) {
            if (chosen.contains(name)) {
                // Each add targets the same components container in turn, so a name listed later
                // in the array appears after the earlier ones.
                transaction.add(R.id.components, custom(createComponent(name)));
            }
        }
        // One commit adds all components together. If nothing is chosen, the transaction is empty
        // and the container stays empty.
        transaction.commit();
    }

    /**
     * Each name here must match an entry in layout_component_values. A value listed there but
     * missing here throws as soon as it is chosen.
     */
    private static BaseComponentFragment createComponent(String name) {
        switch (name) {
            case "GpsSignal":
                return new GpsSignalComponent();
            case "TripControlToolbar":
                return new TripControlToolbar();
            case "Trip1":
                return new DistanceComponentFragment.Trip1();
            case "Trip2":
                return new DistanceComponentFragment.Trip2();
            case "CurrentSpeed":
                return new SpeedComponentFragment.CurrentSpeed();
            case "AverageSpeed":
                return new SpeedComponentFragment.Average();
            case "Heading":
                return new HeadingComponentFragment();
            case "RallyTime":
                return new RallyChronometerComponent.RallyTimeComponent();
            case "AllowedTime":
                return new TimeComponentFragment.AllowedTimeComponent();
            case "LastTcOut":
                return new TimeComponentFragment.LastTcOutComponent();
            case "NextTcIn":
                return new TimeComponentFragment.NextTcInComponent();
            case "NextTcInTimer":
                return new RallyChronometerComponent.NextTcInTimerComponent();
            case "StageStopper":
                return new RallyChronometerComponent.StageStopperComponent();
            case "StageTrip":
                return new DistanceComponentFragment.StageTripComponent();
            case "StageMaxSpeed":
                return new SpeedComponentFragment.StageMaxSpeedComponent();
            case "StageAverageSpeed":
                return new SpeedComponentFragment.StageAverageSpeedComponent();
            case "SpeedLimit":
                return new SpeedLimitFragment();
            default:
                throw new IllegalArgumentException("Unknown component " + name);
        }
    }
}
