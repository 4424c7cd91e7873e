package unnamed;

import android.graphics.Typeface;

import com.quanovio.naturephotoeditor.quanovio_AppStarting;

/**
 * The app's fonts in assets, loaded through the application, so callers need no context.
 */
public enum FontStyle {
    TEXTSTYLE("font1.ttf");

    private final String assetName;

    FontStyle(String assetName) {
        this.assetName = assetName;
    }

    public Typeface createTypeface() {
        return Typeface.createFromAsset(quanovio_AppStarting.getInstance().getAssets(), this.assetName);
    }
}
