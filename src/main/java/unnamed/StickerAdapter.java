package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * The sticker grid: each sticker drawable of the list as it is when the adapter is made.
 */
public class StickerAdapter extends ImageAdapter {
    public StickerAdapter(Context context, ArrayList<Integer> stickers) {
        super(context, toArray(stickers));
    }

    private static int[] toArray(ArrayList<Integer> stickers) {
        int[] drawables = new int[stickers.size()];
        for (int i = 0; i < drawables.length; i++) {
            drawables[i] = stickers.get(i);
        }
        return drawables;
    }
}
