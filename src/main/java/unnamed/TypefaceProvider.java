package unnamed;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceProvider {
    /**
     * The app's text typeface, the same one FontStyle.TEXTSTYLE loads.
     */
    public static Typeface getTypeface(Context context) {
        return FontStyle.TEXTSTYLE.createTypeface();
    }
}
