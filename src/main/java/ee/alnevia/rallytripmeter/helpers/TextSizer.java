package ee.alnevia.rallytripmeter.helpers;

import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import ee.alnevia.rallytripmeter.views.AutoResizeTextView;

/**
 * Lays the text out at the given size in the available width: -1 when it fits the available
 * height and the view's max lines, 1 when it is too big.
 */
public class TextSizer implements AutoResizeTextView.TextMeasurer {
    private final AutoResizeTextView view;

    public TextSizer(AutoResizeTextView view) {
        this.view = view;
    }

    @Override
    public int measure(CharSequence text, int textSize, RectF availableSpace) {
        TextPaint paint = new TextPaint(view.getPaint());
        paint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(text, paint, (int) availableSpace.right, Layout.Alignment.ALIGN_NORMAL,
                view.getLineSpacingMultiplier(), view.getLineSpacingExtra(), true);
        int maxLines = view.getMaxLines();
        if (maxLines != -1 && layout.getLineCount() > maxLines) {
            return 1;
        }
        float width = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            width = Math.max(width, layout.getLineWidth(i));
        }
        return width <= availableSpace.width() && layout.getHeight() <= availableSpace.height() ? -1 : 1;
    }
}
