// Stand-in for an outside colour-picker dialog library that no registry serves under these names:
// the builder. build() makes the dialog with the wheel; its positive button passes the chosen
// colour.
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ColorPickerDialogBuilder {
    private final Context context;
    private final int theme;
    private String title;
    private int initialColor;
    private int density = 8;
    private OnColorSelectedListener colorListener;
    private String positiveText;
    private ColorPickerClickListener positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerDialogBuilder(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    public static ColorPickerDialogBuilder with(Context context, int theme) {
        return new ColorPickerDialogBuilder(context, theme);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /**
     * The wheel type is ignored here, and the same ring layout is always drawn, unlike the
     * library's builder, which picks its wheel renderer from the type.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener colorListener) {
        this.colorListener = colorListener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        final ColorPickerView wheel = new ColorPickerView(this.context, this.density, this.initialColor, this.colorListener);
        return new AlertDialog.Builder(this.context, this.theme).setTitle(this.title).setView(wheel)
                .setPositiveButton(this.positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (ColorPickerDialogBuilder.this.positiveListener != null) {
                            ColorPickerDialogBuilder.this.positiveListener.onClick(dialog, wheel.selectedColor, wheel.colors);
                        }
                    }
                })
                .setNegativeButton(this.negativeText, this.negativeListener).create();
    }
}
