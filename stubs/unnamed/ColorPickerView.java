// Stand-in for an outside colour-picker dialog library that no registry serves under these names:
// the colour wheel. It draws density rings of dots around a white centre, saturation growing
// outwards and hue going round; a tap chooses the dot nearest the finger.
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    public enum WHEEL_TYPE {
        FLOWER
    }

    final Integer[] colors;
    private final float[] positions;
    int selectedColor;
    private final OnColorSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    ColorPickerView(Context context, int density, int initialColor, OnColorSelectedListener listener) {
        super(context);
        this.selectedColor = initialColor;
        this.listener = listener;
        int count = 1 + 3 * density * (density + 1);
        this.colors = new Integer[count];
        this.positions = new float[count * 2];
        this.colors[0] = Color.WHITE;
        int i = 1;
        for (int ring = 1; ring <= density; ring++) {
            for (int k = 0; k < 6 * ring; k++, i++) {
                double angle = 2 * Math.PI * k / (6 * ring);
                this.colors[i] = Color.HSVToColor(new float[]{360f * k / (6 * ring), (float) ring / density, 1f});
                this.positions[i * 2] = (float) (Math.cos(angle) * ring / density);
                this.positions[i * 2 + 1] = (float) (Math.sin(angle) * ring / density);
            }
        }
        setMinimumHeight(Math.round(280 * context.getResources().getDisplayMetrics().density));
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.9f;
    }

    protected void onDraw(Canvas canvas) {
        float dot = radius() / (float) Math.sqrt(this.colors.length) * 0.9f;
        for (int i = 0; i < this.colors.length; i++) {
            this.paint.setColor(this.colors[i]);
            canvas.drawCircle(getWidth() / 2f + this.positions[i * 2] * radius(), getHeight() / 2f + this.positions[i * 2 + 1] * radius(), dot, this.paint);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float x = (event.getX() - getWidth() / 2f) / radius();
            float y = (event.getY() - getHeight() / 2f) / radius();
            int nearest = 0;
            for (int i = 1; i < this.colors.length; i++) {
                if (Math.hypot(x - this.positions[i * 2], y - this.positions[i * 2 + 1]) < Math.hypot(x - this.positions[nearest * 2], y - this.positions[nearest * 2 + 1])) {
                    nearest = i;
                }
            }
            this.selectedColor = this.colors[nearest];
            if (this.listener != null) {
                this.listener.onColorSelected(this.selectedColor);
            }
        }
        return true;
    }
}
