/*
 * Holds four integer color channels read from a JSON object's r, g, b and a keys, and compares two
 * colors channel by channel through matches, since equals is not overridden. No range is checked,
 * so values outside 0 to 255 pass through unchanged.
 */
package app.assist.config;

import org.json.JSONException;
import org.json.JSONObject;

public class RgbaColor {
    public final int red, green, blue, alpha;

    public RgbaColor(int r, int g, int b, int a) {
        this.red = r;
        this.green = g;
        this.blue = b;
        this.alpha = a;
    }

    /**
     * All four channels are required. A null object gives null.
     */
    public static RgbaColor fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        int r = json.getInt("r");
        int g = json.getInt("g");
        int b = json.getInt("b");
        int a = json.getInt("a");
        return new RgbaColor(r, g, b, a);
    }

    /**
     * Exact match on all four channels. rhs must not be null.
     */
    public boolean matches(RgbaColor rhs) {
        return this.red == rhs.red && this.green == rhs.green &&
                this.blue == rhs.blue && this.alpha == rhs.alpha;
    }
}
