/*
 * Drives a child view from a Toolbar inside a CoordinatorLayout. Each change computes relativeY,
 * the Toolbar's current Y divided by the Y it had when first seen. Above collapseRatio the child
 * keeps its full size and stays centred on its starting centre. Below collapseRatio it slides
 * toward insetOffset and shrinks toward attrInset pixels. Vertical position follows (1 -
 * relativeY) in both cases.
 */
package ee.alnevia.rallytripmeter.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.r;
import android.util.AttributeSet;
import android.view.View;

import ee.alnevia.rallytripmeter.R;

/**
 * Moves and shrinks the child as the Toolbar's Y changes. All measurements are taken on the first
 * call to onDependentViewChanged, after both views have been laid out.
 */
public class AvatarImageBehavior extends CoordinatorLayout.Behavior<r> {

    /**
     * Mõõdud, mis salvestatakse esimesel sõltuva vaate muutusel.
     */
    private int startY
            , viewHalfHeight
            , avatarSize
            , centerX
            , insetOffset;

    private float imageWidth;
    /**
     * The relativeY below which the child shrinks, worked out once as (child height - attrInset) /
     * (2 * (startY - viewHalfHeight)). For example, height 100, inset 40, startY 200 and half
     * height 28 give 60 / 344, about 0.174.
     */
    private float collapseRatio;
    private float spacingNormal;
    private float initialY;


    /**
     * attrInset is the size the child reaches when fully collapsed, and half of it is added to
     * insetOffset.
     */
    private float attrOffsetX, attrOffsetY, attrEndX, attrEndY, attrInset;

    private Context context;

    public AvatarImageBehavior(Context context, AttributeSet attrs) {
        this.context = context;
        if (attrs != null) {
            // The indices must match the attribute order in
            // R.styleable.AvatarImageBehavior: 0 inset, 1 offset X, 2 end Y, 3 end X,
            // 4 offset Y. Any attribute that is not set reads as 0.
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.AvatarImageBehavior);
            attrOffsetX = styledAttrs.getDimension(1, 0);
            attrOffsetY = styledAttrs.getDimension(4, 0);
            attrEndX = styledAttrs.getDimension(3, 0);
            attrEndY = styledAttrs.getDimension(2, 0);
            attrInset = styledAttrs.getDimension(0, 0);
            styledAttrs.recycle();
        }
        initialize();
        spacingNormal = context.getResources().getDimension(R.dimen.spacing_normal);
    }

    private void initialize() {
        loadImageWidth();
    }

    private void loadImageWidth() {
        imageWidth = context.getResources().getDimension(R.dimen.image_width);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, r child, View dependency) {
        // Every Toolbar in the parent counts as a dependency.
        return dependency instanceof Toolbar;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, r child, View dependency) {

        captureLayoutMetrics(child, dependency);

        // The ratio is 1.0 at the starting position and 0 when the Toolbar's Y reaches 0. A zero
        // starting Y gives a zero divisor, and the float division then yields Infinity or NaN
        // rather than throwing.
        int yMinusToolbarHeight = (int) initialY;
        float relativeY = dependency.getY() / yMinusToolbarHeight;

        if (relativeY < collapseRatio) {

            // Runs from 0 at the threshold to 1 at relativeY 0. For example, collapseRatio 0.2 and
            // relativeY 0.1 give 0.5.
            float tempRelative = (collapseRatio - relativeY) / (collapseRatio);

            float maxOffsetX = centerX - insetOffset;
            // The centre moves from centerX toward insetOffset in proportion to tempRelative.
            // Adding half the current height, with the child kept square, turns that centre into
            // the left edge passed to setX.
            float totalOffsetX = maxOffsetX * tempRelative + child.getHeight() / 2;

            final float maxOffsetY = startY - viewHalfHeight;
            // At the threshold the child's height equals avatarSize, so this Y matches the other
            // branch and the vertical motion has no jump.
            float totalOffsetY = maxOffsetY * (1 - relativeY) + child.getHeight() / 2;

            float crp = (avatarSize - attrInset) * tempRelative;

            child.setX(centerX - totalOffsetX);
            child.setY(startY - totalOffsetY);

            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            // Width and height stay equal, and at tempRelative 1 the size is exactly attrInset.
            layoutParams.width = (int) (avatarSize - crp);
            layoutParams.height = (int) (avatarSize - crp);
            child.setLayoutParams(layoutParams);
        } else {

            final float maxOffsetY = startY - viewHalfHeight;
            float totalOffsetY = maxOffsetY * (1 - relativeY) + avatarSize / 2;
            // Above the threshold the child is centred on centerX at its full avatarSize.
            child.setX(centerX - child.getWidth() / 2);
            child.setY(startY - totalOffsetY);

            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            layoutParams.width = avatarSize;
            layoutParams.height = avatarSize;
            child.setLayoutParams(layoutParams);
        }

        return true;
    }

    /**
     * Mõõdab ära asukohad, et arvutada avatari kokkukerimise ja liikumise ulatus
     */
    private void captureLayoutMetrics(r child, View dependency) {
        // Each field is filled only while it is still 0, so a metric that really measures 0 is
        // read again on later calls.
        if (startY == 0) startY = (int) dependency.getY();
        if (viewHalfHeight == 0) viewHalfHeight = dependency.getHeight() / 2;
        if (avatarSize == 0) avatarSize = child.getHeight();
        if (centerX == 0)
            centerX = (int) (child.getX() + child.getWidth() / 2);
        if (insetOffset == 0)
            insetOffset = context.getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_content_inset_material) + (int) attrInset / 2;
        if (initialY == 0) initialY = dependency.getY();
        if (collapseRatio == 0) {
            // The child still has its full height on the first call, so this measures the whole
            // range it can shrink through.
            float maxScale = child.getHeight() - attrInset;
            collapseRatio = (maxScale) / (2.0F * (startY - viewHalfHeight));
        }


    }

}
