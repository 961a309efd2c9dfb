/*
 * Fixed-size frame layout whose background is a ShapeDrawable holding border colour, border width,
 * radius, fill and shape. The constructors set the size and build the drawable. Most setters
 * change the drawable and assign it as the background again, and onDraw paints it once more before
 * children draw.
 */
package is.leap.android.aui.widget.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import is.leap.android.aui.util.DisplayUtils;

public class ShapeFrameLayout extends FrameLayout {

    private static final int DEFAULT_BG_COLOR = Color.parseColor("#4DFFFFFF");

    ShapeDrawable shapeDrawable;

    public ShapeFrameLayout(Context context, int fixedWidth, int fixedHeight, int shape, int borderColor) {
        super(context);
        setSize(fixedWidth, fixedHeight);
        initShape(shape, borderColor, DEFAULT_BG_COLOR, 0);
    }

    private void initShape(int shape, int borderColor, int bgColor, int radius) {

        // radius is passed through unconverted, so callers supply pixels, unlike the size, which
        // goes through dpToPx.
        shapeDrawable = new ShapeDrawable(
                borderColor,
                radius,
                bgColor,
                shape,
                0f, 0f,
                0f, 0f, 0f);

        setViewElevation(0);
        // Clears the will-not-draw flag so onDraw runs for this ViewGroup.
        setWillNotDraw(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, children are clipped to the background's outline.
            setClipToOutline(true);
        }

        setBackground(shapeDrawable);
    }

    public void setSize(int fixedWidth, int fixedHeight) {
        int w = DisplayUtils.dpToPx(getContext(), fixedWidth);
        int h = DisplayUtils.dpToPx(getContext(), fixedHeight);
        // Plain ViewGroup params; a parent such as LinearLayout converts them to its own type when
        // the view is added.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w, h);
        setLayoutParams(layoutParams);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The shape is painted again here, after the background pass and before children are
        // drawn.
        shapeDrawable.draw(canvas);
        setBackground(shapeDrawable);
    }

    public void setBgColor(int color) {
        shapeDrawable.setBgColor(color);

        setBackground(shapeDrawable);
    }

    public void setBorderColor(int color) {
        shapeDrawable.setBorderColor(color);

        setBackground(shapeDrawable);
    }

    public void setBorderWidth(float width) {
        shapeDrawable.setBorderWidth(width);

        setBackground(shapeDrawable);
    }

    public void setRadius(int radius) {
        shapeDrawable.setRadius(radius);

        setBackground(shapeDrawable);
    }

    /**
     * Returns quietly when no drawable exists, and unlike the other setters it does not reassign
     * the background.
     */
    public void setShape(int shapeDrawableShape) {

        if (shapeDrawable == null) {
            return;
        }

        shapeDrawable.setShape(shapeDrawableShape);
    }

    @SuppressLint("NewApi")
    public void setViewElevation(int pixels) {
        // Negative values are clamped to 0. Elevation exists only from API 21, like outline
        // clipping above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(pixels < 0 ? 0 : pixels);
        }
    }

    /**
     * Lets callers choose fill colour and radius, where the five-argument form uses
     * DEFAULT_BG_COLOR and radius 0.
     */
    public ShapeFrameLayout(Context context, int fixedWidth, int fixedHeight, int shape, int borderColor, int bgColor, int radius) {
        super(context);
        setSize(fixedWidth, fixedHeight);
        initShape(shape, borderColor, bgColor, radius);
    }
}
