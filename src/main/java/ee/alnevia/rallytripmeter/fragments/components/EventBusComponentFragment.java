package ee.alnevia.rallytripmeter.fragments.components;

import org.greenrobot.eventbus.EventBus;

/**
 * A component that receives events while started. Subclasses need at least one @Subscribe method.
 * Sticky events arrive on registering, after the view exists.
 */
public abstract class EventBusComponentFragment extends BaseComponentFragment {

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
