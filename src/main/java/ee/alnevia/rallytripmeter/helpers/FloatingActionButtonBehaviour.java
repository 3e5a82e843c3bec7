/*
 * Two constructors that only forward to FloatingActionButton.Behavior; CoordinatorLayout uses the
 * (Context, AttributeSet) form when a behaviour is named in layout XML.
 */
package ee.alnevia.rallytripmeter.helpers;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

public class FloatingActionButtonBehaviour extends FloatingActionButton.Behavior {
    public FloatingActionButtonBehaviour() {
        super();
    }

    public FloatingActionButtonBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
