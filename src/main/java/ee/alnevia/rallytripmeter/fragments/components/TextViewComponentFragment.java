/*
 * Builds the common readout layout: a heading line and an auto-resizing main text inside a
 * clickable wrapper. onViewCreated finds the three views by ID, gives the main view the subclass's
 * sample text for sizing, and sets the heading from the subclass's string resource. Subclasses may
 * inflate their own layout, but it must contain the mainTextView, wrapper and headingTextView IDs.
 * The getters return null until onViewCreated has run.
 */
package ee.alnevia.rallytripmeter.fragments.components;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.views.AutoResizeTextView;

public abstract class TextViewComponentFragment extends EventBusComponentFragment {
    private AutoResizeTextView textView;
    private View wrapper;
    private AppCompatTextView headingTextView;

    protected abstract CharSequence getMeasurableText();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_component_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textView = view.findViewById(R.id.mainTextView);
        wrapper = view.findViewById(R.id.wrapper);
        textView.setMeasurableText(getMeasurableText());
        headingTextView = view.findViewById(R.id.headingTextView);
        headingTextView.setText(getHeadingStringRes());
    }

    protected abstract int getHeadingStringRes();

    public AutoResizeTextView getMainTextView() {
        return textView;
    }

    public View getWrapper() {
        return wrapper;
    }

    public AppCompatTextView getHeadingTextView() {
        return headingTextView;
    }
}
