// Stand-in for an outside colour-picker dialog library that no registry serves under these names:
// the positive button's listener, given the chosen colour and every colour the wheel offers.
package unnamed;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
