// Stand-in for an outside colour-picker dialog library that no registry serves under these names:
// told of each colour the user taps on the wheel.
package unnamed;

public interface OnColorSelectedListener {
    void onColorSelected(int color);
}
