/*
 * Base fragment for dashboard components. When the arguments set the custom-layout flag,
 * onViewCreated rewrites the view's LinearLayout params after the view exists: the same margin on
 * every side, a weight, and a zero size along the parent's orientation so the weight sets that
 * size. hide and show commit animated fragment transactions for subclasses to call.
 */
package ee.alnevia.rallytripmeter.fragments.components;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BaseComponentFragment extends Fragment {

    public static final String ARG_CUSTOM_MARGIN = "customMargin";
    public static final String ARG_CUSTOM_LAYOUT_WEIGHT = "layoutWeight";
    public static final String ARG_IS_CUSTOM_LAYOUT = "customLayout";

    /**
     * Multiplies by the system display density and truncates: at density 2.75, 8 dp gives 22 px
     * and 3 dp gives 8.25, so 8 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            boolean isCustomLayout = bundle.getBoolean(ARG_IS_CUSTOM_LAYOUT, false);

            if (isCustomLayout) {
                // Margin defaults to 8 dp when the argument is absent.
                int customMargin = dpToPx(getArguments().getInt(ARG_CUSTOM_MARGIN, 8));
                // Both casts require the fragment's view to sit directly in a LinearLayout; any
                // other parent throws ClassCastException.
                LinearLayout layout = (LinearLayout) view.getParent();
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) view.getLayoutParams();

                // Weight defaults to 1.0, so components without the argument share space equally.
                params.weight = getArguments().getFloat(ARG_CUSTOM_LAYOUT_WEIGHT, 1.0f);

                params.bottomMargin = customMargin;
                params.topMargin = customMargin;
                params.rightMargin = customMargin;
                params.leftMargin = customMargin;
                int orientation = layout.getOrientation();
                // Zero along the parent's axis lets weight split the space: weights 1 and 2 in a
                // horizontal row take one third and two thirds of the width left after margins.
                if (LinearLayout.HORIZONTAL == orientation) {
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.width = 0;
                } else {
                    params.height = 0;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
        }
    }

    /**
     * hide and show take effect once the committed transaction runs, not at the moment of the
     * call.
     */
    protected void hide() {
        getFragmentManager().beginTransaction()
                .hide(this)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .commit();
    }

    protected void show() {
        getFragmentManager().beginTransaction()
                .show(this)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }
}
