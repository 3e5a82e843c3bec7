// Stand-in for a loading-state helper: swaps a wrapper view for a progress view or an error view
// with a retry button; both are built in code and placed next to the wrapper.
package ui.state.loading;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingStateHelper {
    private final View content;
    private final FrameLayout stateView;
    private final ProgressBar progress;
    private final LinearLayout error;
    private final Button retry;

    public LoadingStateHelper(Activity activity, View wrapper) {
        content = wrapper;
        stateView = new FrameLayout(activity);
        progress = new ProgressBar(activity);
        stateView.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        error = new LinearLayout(activity);
        error.setOrientation(LinearLayout.VERTICAL);
        error.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView message = new TextView(activity);
        message.setText("Loading failed");
        error.addView(message);
        retry = new Button(activity);
        retry.setText("Retry");
        error.addView(retry);
        stateView.addView(error, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ViewGroup parent = wrapper.getParent() instanceof ViewGroup
                ? (ViewGroup) wrapper.getParent() : (ViewGroup) activity.findViewById(android.R.id.content);
        // Just after the wrapper, so later siblings (such as a floating button) stay on top.
        int index = parent.indexOfChild(wrapper);
        parent.addView(stateView, index < 0 ? parent.getChildCount() : index + 1,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stateView.setVisibility(View.GONE);
    }

    public void showLoading() {
        show(progress);
    }

    public void showContent() {
        content.setVisibility(View.VISIBLE);
        stateView.setVisibility(View.GONE);
    }

    public void showError() {
        show(error);
    }

    public void setRetryListener(View.OnClickListener listener) {
        retry.setOnClickListener(listener);
    }

    private void show(View state) {
        content.setVisibility(View.GONE);
        progress.setVisibility(state == progress ? View.VISIBLE : View.GONE);
        error.setVisibility(state == error ? View.VISIBLE : View.GONE);
        stateView.setVisibility(View.VISIBLE);
    }
}
