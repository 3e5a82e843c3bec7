/*
 * Shrinks the text size until both the shown text and an optional sample text fit the view's inner
 * area, so a changing value keeps one stable size. Each setter that changes text, font, caps, line
 * limits or sizes calls autoResize, which takes the measured size minus padding and then
 * binary-searches whole pixel sizes between the minimum and maximum with a TextSizer built on this
 * view. The search applies its result with the parent's pixel setter, bypassing this class's own
 * setTextSize override. Nothing resizes until the view has a measured width, so onSizeChanged
 * usually triggers the first real fit.
 */
package ee.alnevia.rallytripmeter.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import ee.alnevia.rallytripmeter.helpers.TextSizer;

/**
 * Fits given text according to given view height / line count, by scaling down text
 */
public class AutoResizeTextView extends AppCompatTextView {
    /**
     * Judges one candidate size; the binary search reads only the sign of its result.
     */
    private final TextMeasurer measurer;
    // Attributes
    private final RectF availableArea = new RectF();
    /**
     * May already be set when the parent constructor calls the overridden setters; -1 means no
     * limit and 1 means single line.
     */
    private int maxLines;
    private float minTextSize;
    /**
     * Upper bound of the search, in pixels; kept apart from the size actually applied.
     */
    private float maxTextSize;
    /**
     * Guards autoResize while the parent constructor runs overridden setters, before measurer and
     * the sizes exist.
     */
    private boolean initialized = false;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingAdd = 0.0f;
    private int availableWidth;
    private CharSequence measurableText;
    private TextPaint textPaint;

    public AutoResizeTextView(Context context) {
        this(context, null, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read straight from the XML attribute named measurableText with no namespace, so a
        // resource reference is not resolved here.
        measurableText = attrs == null ? null : attrs.getAttributeValue(null, "measurableText");
        measurableText = measurableText == null ? "" : measurableText;

        // Minimum text size defaults to 8sp, the maximum is the given text size
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                getResources().getDisplayMetrics());
        maxTextSize = getTextSize();


        textPaint = new TextPaint(getPaint());

        // Zero means no setter such as setMaxLines or setLines ran during the parent constructor.
        if (maxLines == 0) {
            maxLines = -1; // Default to "no limit". 0 means we're not specced
        }

        measurer = new TextSizer(this);
        initialized = true;
        // Usually returns early here, because the view is not measured yet.
        autoResize();
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);
        autoResize();
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        autoResize();
    }

    @Override
    public void setTextSize(float size) {
        // The size is in scaled pixels, as in TextView. This only records the upper bound. The
        // applied size comes from autoResize, which sets it in pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        maxLines = maxlines;
        autoResize();
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        maxLines = 1;
        autoResize();
    }


    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            maxLines = 1;
        } else {
            maxLines = -1;
        }
        autoResize();
    }

    public void setMeasurableText(CharSequence measurableText) {
        this.measurableText = measurableText;
        autoResize();
    }


    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        maxLines = lines;
        autoResize();
    }

    /**
     * Converts the value to pixels with the display metrics, falling back to system resources when
     * there is no context, and stores it only as the search's upper bound. For example, 20sp at
     * scale 2.0 gives 40px.
     */
    @Override
    public void setTextSize(int unit, float size) {
        Context c = getContext();
        Resources r;
        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        maxTextSize = TypedValue
                .applyDimension(unit, size, r.getDisplayMetrics());
        autoResize();
    }


    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingAdd = add;
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        autoResize();
    }


    /**
     * Returns without resizing until construction is done and the inner width is positive; the
     * height may still be zero or negative.
     */
    private void autoResize() {
        if (!initialized) {
            return;
        }
        int minTextSizeInt = (int) minTextSize;
        final int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        availableWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

        if (availableWidth <= 0) {
            // the width has not yet been set
            return;
        }
        // reset paint from the current view paint
        textPaint = new TextPaint(getPaint());

        // Needs this to measure properly
        availableArea.right = availableWidth;
        availableArea.bottom = heightLimit;


        // The float minimum is truncated, so 8sp at scale 1.5 (12.0px) starts the search at 12.
        applySize(minTextSizeInt);
    }

    private void applySize(int minTextSizeInt) {
        int textSize = binarySearch(minTextSizeInt, (int) maxTextSize, measurer, availableArea);
        // Calls the parent directly in pixels so this class's override does not overwrite
        // maxTextSize and loop back into autoResize.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }


    /**
     * Searches start to end minus one, so end itself is never tried. With sizes 8 to 40, hi starts
     * at 39 and the first probe is (8 + 39) >>> 1 = 23. A negative result moves upward, a positive
     * one downward, and zero returns that size at once. The unsigned shift keeps the midpoint
     * correct even if lo + hi overflows.
     */
    private int binarySearch(int start, int end, TextMeasurer measurer, final RectF availableArea) {
        int lastBest = start;
        int lo = start;
        int hi = end - 1;
        int mid = 0;
        while (lo <= hi) {
            mid = (lo + hi) >>> 1;

            int measurableTextResult = measurer.measure(measurableText, mid, availableArea);
            int textResult = measurer.measure(getText(), mid, availableArea);
            // The larger result wins, so a size only counts as fitting when both texts fit.
            int measureResult = Math.max(measurableTextResult, textResult);

            if (measureResult < 0) {
                lastBest = lo;
                lo = mid + 1;
            } else if (measureResult > 0) {
                hi = mid - 1;
                lastBest = hi;
            } else {
                return mid;
            }
        }
        return lastBest;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // Edits that replace text with text of equal length do not trigger a resize.
        if (after != before) {
            autoResize();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            autoResize();
        }
    }

    public interface TextMeasurer {
        int measure(CharSequence text, int textSize, final RectF availableSpace);
    }
}
