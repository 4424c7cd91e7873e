/*
 * Serves drawable resource ids to a grid. getItem returns the id at a position, getItemId the
 * position itself, and each cell is a square ImageView showing that drawable scaled to fit.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * A grid adapter that shows each drawable in a square cell.
 */
public class ImageAdapter extends BaseAdapter {
    private final Context context;
    private final int[] drawables;

    public ImageAdapter(Context context, int[] drawables) {
        this.context = context;
        this.drawables = drawables;
    }

    public int getCount() {
        return this.drawables.length;
    }

    public Object getItem(int position) {
        return this.drawables[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused; size, scale type and image are all set again, so nothing
        // stale shows.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(this.context);
        // 64 dp rounded to pixels; at density 1.5 that is 96.
        int size = Math.round(64 * this.context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(this.drawables[position]);
        return imageView;
    }
}
