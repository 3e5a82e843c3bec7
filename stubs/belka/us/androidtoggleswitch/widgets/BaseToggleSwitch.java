// Stand-in for a two-position toggle switch base view: two labels side by
// side, the checked one selected and coloured; labels come from android:textOff (0) / android:textOn (1).
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseToggleSwitch extends LinearLayout {

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    private final TextView[] toggles = new TextView[2];
    private int checkedPosition;
    private OnToggleSwitchChangeListener listener;

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute ids sorted ascending, as obtainStyledAttributes expects: textOn < textOff.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textOn, android.R.attr.textOff});
        CharSequence[] labels = {a.getText(1), a.getText(0)};
        a.recycle();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < 2; i++) {
            final int position = i;
            TextView toggle = new TextView(context);
            toggle.setText(labels[i]);
            toggle.setGravity(Gravity.CENTER);
            toggle.setPadding(2 * padding, padding, 2 * padding, padding);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCheckedTogglePosition(position);
                    if (listener != null) {
                        listener.onToggleSwitchChangeListener(position, true);
                    }
                }
            });
            addView(toggle, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            toggles[i] = toggle;
        }
        setCheckedTogglePosition(0);
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }

    public int getCheckedTogglePosition() {
        return checkedPosition;
    }

    public void setCheckedTogglePosition(int position) {
        checkedPosition = position;
        for (int i = 0; i < 2; i++) {
            boolean checked = i == position;
            toggles[i].setSelected(checked);
            // Colours are constant here, unlike the library, which takes active and inactive
            // background and text colours from layout attributes.
            toggles[i].setBackgroundColor(checked ? 0xFF1565C0 : 0xFFE0E0E0);
            toggles[i].setTextColor(checked ? Color.WHITE : 0xFF212121);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (TextView toggle : toggles) {
            toggle.setEnabled(enabled);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        for (TextView toggle : toggles) {
            toggle.setClickable(clickable);
        }
    }
}
