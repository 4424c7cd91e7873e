/*
 * Backs a grid of font choices. Position i stands for the asset path fontFiles[i], which getItem
 * returns, and its cell shows the sample text in that font.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A grid adapter whose cell i shows a sample in the asset font fontFiles[i].
 */
public class FontAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Kept as given; the cell count follows its length.
     */
    private final String[] fontFiles;

    public FontAdapter(Context context, String[] fontFiles) {
        this.context = context;
        this.fontFiles = fontFiles;
    }

    public int getCount() {
        return this.fontFiles.length;
    }

    public Object getItem(int position) {
        return this.fontFiles[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled TextView but sets every property again, so no earlier cell's font
        // carries over.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(this.context);
        // 64 dp in pixels; at density 2.0 that makes cells 128 pixels tall.
        int size = Math.round(64 * this.context.getResources().getDisplayMetrics().density);
        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20);
        textView.setTextColor(Color.WHITE);
        textView.setText("Abc");
        // The typeface is loaded from assets on every bind, for recycled cells too.
        textView.setTypeface(Typeface.createFromAsset(this.context.getAssets(), this.fontFiles[position]));
        return textView;
    }
}
