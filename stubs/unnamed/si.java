// Stand-in for an outside colour-picker dialog library that no registry serves under these names:
// the builder. a() makes the dialog with the wheel; its positive button passes the chosen colour.
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class si {
    private final Context context;
    private final int theme;
    private String title;
    private int initialColor;
    private int density = 8;
    private se colorListener;
    private String positiveText;
    private sh positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private si(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    public static si a(Context context, int theme) {
        return new si(context, theme);
    }

    public si a(String title) {
        this.title = title;
        return this;
    }

    public si a(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    public si a(sc.a wheelType) {
        return this;
    }

    public si b(int density) {
        this.density = density;
        return this;
    }

    public si a(se colorListener) {
        this.colorListener = colorListener;
        return this;
    }

    public si a(String text, sh listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public si a(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog a() {
        final sc wheel = new sc(this.context, this.density, this.initialColor, this.colorListener);
        return new AlertDialog.Builder(this.context, this.theme).setTitle(this.title).setView(wheel)
                .setPositiveButton(this.positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (si.this.positiveListener != null) {
                            si.this.positiveListener.onClick(dialog, wheel.selectedColor, wheel.colors);
                        }
                    }
                })
                .setNegativeButton(this.negativeText, this.negativeListener).create();
    }
}
