/*
 * Holds a shape's look: background and stroke colours, alpha, elevation, corner radius, maximum
 * width and height fractions, content margin and stroke width. Every field except alpha stays
 * mutable after construction. The default constructor and fromJson use different defaults for the
 * background colour and the margin. fromJson returns null for null input, and otherwise supplies a
 * default for every absent key.
 */
package app.assist.config;

import org.json.JSONObject;

public class ShapeStyle {

    public String bgColor;
    public float cornerRadius;
    public float maxWidth;
    public float maxHeight;
    public int contentMargin;
    public float strokeWidth;
    public String strokeColor;
    public final float alpha;
    public float elevation;

    /**
     * Defaults used when no JSON is involved. These differ from fromJson's defaults: the
     * background has partial alpha rather than "#000000", and the content margin is 0 rather than
     * -1.
     */
    public ShapeStyle() {
        bgColor = "#B3000000";
        alpha = 1.0f;
        elevation = -1;
        cornerRadius = -1;
        maxWidth = 1.0f;
        maxHeight = 1.0f;
        contentMargin = 0;
        strokeWidth = 0;
        strokeColor = "#000000";
    }

    public ShapeStyle(
            String lightBgColor, // - Background color
            float lightAlphaPercentage, // - Float - Alpha Value
            float lightElevationPercentage, // - Float - Elevation amount or -1 if not present
            float lightCornerRadius, // - Float - Corner Radius or -1 if not present
            float lightMaxWidth, // - Float - Max Width, 1 by default
            float lightMaxHeight, // - Float - Max Height, 1 by default
            int lightMargin, // - Int - Content Margin
            float lightStrokeWidth, // - Float - Stroke Width
            String lightStrokeColor // - Stroke Color
    ) {

        bgColor = lightBgColor;
        alpha = lightAlphaPercentage;
        elevation = lightElevationPercentage;
        cornerRadius = lightCornerRadius;
        maxWidth = lightMaxWidth;
        maxHeight = lightMaxHeight;
        contentMargin = lightMargin;
        strokeWidth = lightStrokeWidth;
        strokeColor = lightStrokeColor;
    }

    public static ShapeStyle fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        // An empty bgColor string is kept as "", while an empty strokeColor is replaced. For
        // example, {"strokeColor":""} gives "#000000".
        String bgColor = json.optString("bgColor", "#000000");
        String strokeColor = json.optString("strokeColor", "#000000");
        if ("".equals(strokeColor)) {
            strokeColor = "#000000";
        }
        // optDouble returns the default when a key is absent or not numeric. The double is
        // narrowed to float.
        float alpha = (float) json.optDouble("alpha", 1.0);
        float elevation = (float) json.optDouble("elevation", -1);
        float cornerRadius = (float) json.optDouble("cornerRadius", -1);
        float maxWidth = (float) json.optDouble("maxWidth", 1.0);
        float maxHeight = (float) json.optDouble("maxHeight", 1.0);
        float strokeWidth = (float) json.optDouble("strokeWidth", 0);
        // An absent contentMargin gives -1 here, not 0 as in the default constructor.
        int margin = json.optInt("contentMargin", -1);

        // Arguments follow the constructor's order, with alpha before elevation and margin before
        // strokeWidth.
        return new ShapeStyle(bgColor, alpha, elevation, cornerRadius, maxWidth, maxHeight, margin, strokeWidth, strokeColor);
    }
}
