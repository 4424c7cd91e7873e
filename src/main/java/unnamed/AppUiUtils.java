package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quanovio.naturephotoeditor.CustomTypefaceSpan;

/**
 * Shared screen helpers. imageUri and bitmap hand the photo and the current picture from one
 * screen to the next.
 */
public class AppUiUtils {
    public static Uri imageUri;
    public static Bitmap bitmap;

    /**
     * The text in the app's text typeface, for dialogs that take a CharSequence.
     */
    public static SpannableString createFontSpannable(Context context, String text) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new CustomTypefaceSpan(FontStyle.TEXTSTYLE.createTypeface()), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Sets the app's text typeface on the toolbar's title view.
     */
    public static void applyToolbarFont(Activity activity, Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(FontStyle.TEXTSTYLE.createTypeface());
            }
        }
    }

    /**
     * Makes the status bar transparent; the content keeps its place below it.
     */
    public static void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
