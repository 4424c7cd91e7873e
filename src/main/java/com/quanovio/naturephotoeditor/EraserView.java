/*
 * Edits a mutable ARGB copy of a picture in place under the finger, and keeps the untouched
 * original to paint back from in restore mode. Touch points are mapped through the inverse image
 * matrix into picture pixels. Every action first pushes a copy of the picture through startAction,
 * and undo and redo move whole bitmaps between the two stacks. An auto tap remembers its starting
 * picture and point, so applyThreshold can repeat the fill with a new threshold until another
 * action starts. The listener hears when a touch starts and ends, and the undo depth after each
 * lift.
 */
package com.quanovio.naturephotoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The eraser's canvas: shows an editable copy of the picture and changes it under the finger.
 * Modes: 0 none, 1 erase, 2 auto, 3 lasso, 4 restore.
 */
public class EraserView extends ImageView {
    public interface ActionListener {
        /**
         * 0 when a finger starts editing, 1 when it lifts.
         */
        void onSeekVisibilityChanged(int state);

        /**
         * Called after every lift, also after a lasso tap that cut nothing, so the same count can
         * arrive twice in a row.
         */
        void onActionPerformed(int actionCount);
    }

    /**
     * Reference for restore strokes; only setImageBitmap replaces it.
     */
    private Bitmap original;
    private Bitmap edited;
    /**
     * onTouchEvent ignores touches while this is 0. A number outside 1 to 4 changes nothing but
     * still notifies the listener.
     */
    private int mode;
    private boolean editingEnabled = true;
    // The defaults match the activity's first bar positions (radius 20, offset 75, threshold 30).
    private int radius = 20;
    /**
     * Applied in view pixels before the image matrix is inverted, so on a picture shown at twice
     * its size the 75 becomes 37.5 picture pixels.
     */
    private int offset = 75;
    /**
     * Largest difference allowed in each colour channel for a pixel to join an auto-erase region.
     */
    private int threshold = 30;
    /**
     * True clears inside the lasso; false clears everything outside it.
     */
    private boolean insideCut = true;
    private ActionListener actionListener;
    /**
     * Each entry is a full copy of the picture; nothing in this class trims either stack.
     */
    private final ArrayList<Bitmap> undoStack = new ArrayList<>();
    private final ArrayList<Bitmap> redoStack = new ArrayList<>();
    /**
     * The picture before the last auto tap, and where it was; null once another action follows.
     */
    private Bitmap autoBase;
    /**
     * Picture coordinates of that tap, truncated toward zero.
     */
    private int autoX;
    private int autoY;
    private final Path lassoPath = new Path();
    /**
     * True from down until up or cancel; onDraw shows the brush circle only then.
     */
    private boolean touching;
    private float brushX;
    private float brushY;
    /**
     * Previous touch in picture pixels; each move strokes from here to the new point.
     */
    private float lastX;
    private float lastY;
    /**
     * Drawn after the image matrix is applied, so its 3-pixel width and the brush circle are in
     * picture pixels and scale with the picture.
     */
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EraserView(Context context) {
        super(context);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setStrokeWidth(3);
        this.outlinePaint.setColor(Color.RED);
    }

    /**
     * Keeps the picture as the original and shows an editable copy of it; the copy has alpha,
     * even from an opaque JPEG, so that cleared pixels show what lies behind.
     */
    public void setImageBitmap(Bitmap bitmap) {
        // Two separate copies, so edits to edited never reach original or the caller's bitmap.
        this.original = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        this.edited = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.edited.setHasAlpha(true);
        // A new picture drops all history, since the saved states belong to the old picture.
        this.undoStack.clear();
        this.redoStack.clear();
        this.autoBase = null;
        // The displayed drawable is the very bitmap that strokes draw into, so invalidate alone
        // shows each edit.
        super.setImageBitmap(this.edited);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setEditingEnabled(boolean editingEnabled) {
        this.editingEnabled = editingEnabled;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setInsideCut(boolean insideCut) {
        this.insideCut = insideCut;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The edited picture, at the size of the picture it was given; null when there is none.
     */
    public Bitmap getFinalBitmap() {
        return this.edited;
    }

    /**
     * Redoes the last auto tap with the current threshold in place of its old result.
     */
    public void applyThreshold() {
        // Only an auto tap with no action after it leaves autoBase set; startAction and step clear
        // it.
        if (this.autoBase == null) {
            return;
        }
        // autoBase is also the entry on top of the undo stack, so a copy is edited and autoBase
        // stays the picture from before the tap, ready for further threshold changes.
        showBitmap(this.autoBase.copy(Bitmap.Config.ARGB_8888, true));
        floodErase(this.autoX, this.autoY);
        invalidate();
    }

    public void undo() {
        step(this.undoStack, this.redoStack);
    }

    public void redo() {
        step(this.redoStack, this.undoStack);
    }

    /**
     * Pushes the shown picture onto the other stack and shows the popped one. An empty source
     * stack does nothing.
     */
    private void step(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        if (from.isEmpty()) {
            return;
        }
        to.add(this.edited);
        showBitmap(from.remove(from.size() - 1));
        // The shown picture no longer follows the last auto tap, so a threshold change must not
        // redo it.
        this.autoBase = null;
        invalidate();
    }

    /**
     * Keeps edited and the displayed drawable as one object; every edit draws into edited, so the
     * two must not diverge.
     */
    private void showBitmap(Bitmap bitmap) {
        this.edited = bitmap;
        super.setImageBitmap(bitmap);
    }

    /**
     * Saves the picture for undo before an action changes it; a new action clears redo.
     */
    private void startAction() {
        // A copy, because edited itself is drawn into next; pushing the same object would let the
        // saved state change with it.
        this.undoStack.add(this.edited.copy(Bitmap.Config.ARGB_8888, true));
        this.redoStack.clear();
        // Cleared here and set again after this call only in auto mode, so any other action ends
        // the threshold retry.
        this.autoBase = null;
    }

    /**
     * The brush point in the picture's pixels: offset pixels above the finger.
     */
    private float[] toBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        // Padding comes off first because the image matrix maps into the content area. With no
        // padding, an identity matrix and offset 75, a touch at (100, 300) puts the brush at (100,
        // 225).
        float[] point = {x - getPaddingLeft(), y - getPaddingTop() - this.offset};
        inverse.mapPoints(point);
        return point;
    }

    private void stroke(float x0, float y0, float x1, float y1) {
        // A round-capped line of width twice the radius covers every point within radius of the
        // segment.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(this.radius * 2);
        // Restore paints the original's pixels back at the same positions with SRC, also over
        // cleared areas; original and edited have the same size, so the shader lines up pixel for
        // pixel. Every other mode clears to transparent.
        if (this.mode == 4) {
            paint.setShader(new BitmapShader(this.original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        Path path = new Path();
        path.moveTo(x0, y0);
        // The small nudge gives the tap case, whose two points are equal, a segment of non-zero
        // length.
        path.lineTo(x1 + 0.01f, y1);
        new Canvas(this.edited).drawPath(path, paint);
    }

    /**
     * Clears the connected region around (x, y) whose colours lie within the threshold of that
     * pixel's colour, channel by channel.
     */
    private void floodErase(int x, int y) {
        // A breadth-first fill over the four side neighbours. The queue is one int array the size
        // of the picture, which is enough because seen lets each index in only once.
        int width = this.edited.getWidth();
        int height = this.edited.getHeight();
        // Does nothing when the point falls outside the picture, for example when the offset has
        // pushed the brush above the top edge.
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        int[] pixels = new int[width * height];
        this.edited.getPixels(pixels, 0, width, 0, 0, width, height);
        int seed = pixels[y * width + x];
        // A transparent seed could match nothing in close, so the fill stops at once.
        if (Color.alpha(seed) == 0) {
            return;
        }
        boolean[] seen = new boolean[pixels.length];
        int[] queue = new int[pixels.length];
        int head = 0, tail = 0;
        queue[tail++] = y * width + x;
        seen[y * width + x] = true;
        while (head < tail) {
            int index = queue[head++];
            // Neighbours are compared with the seed colour, not with the pixel they border, so a
            // region cannot drift step by step away from the tapped colour.
            pixels[index] = 0;
            int px = index % width, py = index / width;
            // -1 marks a neighbour past the edge; the px checks keep index - 1 and index + 1 from
            // wrapping onto the next row.
            int[] neighbours = {px > 0 ? index - 1 : -1, px < width - 1 ? index + 1 : -1, py > 0 ? index - width : -1, py < height - 1 ? index + width : -1};
            for (int next : neighbours) {
                if (next >= 0 && !seen[next] && close(pixels[next], seed)) {
                    seen[next] = true;
                    queue[tail++] = next;
                }
            }
        }
        this.edited.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * With threshold 30 and a seed of (200, 100, 50), (225, 80, 79) joins and (231, 100, 50) does
     * not. Transparent pixels never join, so already erased holes bound the region.
     */
    private boolean close(int color, int seed) {
        return Color.alpha(color) != 0
                && Math.abs(Color.red(color) - Color.red(seed)) <= this.threshold
                && Math.abs(Color.green(color) - Color.green(seed)) <= this.threshold
                && Math.abs(Color.blue(color) - Color.blue(seed)) <= this.threshold;
    }

    private void cutLasso() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Closes a copy, so lassoPath stays as drawn. With INVERSE_WINDING the fill covers
        // everything outside the path.
        Path path = new Path(this.lassoPath);
        path.close();
        path.setFillType(this.insideCut ? Path.FillType.WINDING : Path.FillType.INVERSE_WINDING);
        new Canvas(this.edited).drawPath(path, paint);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to other handlers when editing is off, no mode is set
        // or no picture is loaded.
        if (!this.editingEnabled || this.mode == 0 || this.edited == null) {
            return false;
        }
        // Every event, down included, is mapped first, so the brush and lastX follow the finger in
        // picture pixels.
        float[] point = toBitmap(event.getX(), event.getY());
        this.brushX = point[0];
        this.brushY = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.touching = true;
                if (this.actionListener != null) {
                    this.actionListener.onSeekVisibilityChanged(0);
                }
                // Undo is saved once at the start of a stroke, so a whole finger stroke undoes as
                // one step.
                if (this.mode == 1 || this.mode == 4) {
                    startAction();
                    stroke(point[0], point[1], point[0], point[1]);
                } else if (this.mode == 3) {
                    this.lassoPath.reset();
                    this.lassoPath.moveTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.mode == 1 || this.mode == 4) {
                    // Joining segments from the previous point keeps the stroke unbroken however
                    // far the finger jumps between events.
                    stroke(this.lastX, this.lastY, point[0], point[1]);
                } else if (this.mode == 3) {
                    this.lassoPath.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.touching = false;
                if (this.mode == 1 || this.mode == 4) {
                    stroke(this.lastX, this.lastY, point[0], point[1]);
                } else if (this.mode == 2) {
                    // Auto acts on lift. The copy startAction just pushed is the picture before
                    // the fill, and it is kept as autoBase.
                    startAction();
                    this.autoBase = this.undoStack.get(this.undoStack.size() - 1);
                    this.autoX = (int) point[0];
                    this.autoY = (int) point[1];
                    floodErase(this.autoX, this.autoY);
                } else if (this.mode == 3) {
                    this.lassoPath.lineTo(point[0], point[1]);
                    // A tap draws no path, so nothing is cut.
                    RectF bounds = new RectF();
                    this.lassoPath.computeBounds(bounds, true);
                    // A drag along a purely horizontal or vertical line also has zero width or
                    // height, so it is skipped too.
                    if (!bounds.isEmpty()) {
                        startAction();
                        cutLasso();
                    }
                    // The reset clears the red outline onDraw shows in lasso mode.
                    this.lassoPath.reset();
                }
                if (this.actionListener != null) {
                    this.actionListener.onSeekVisibilityChanged(1);
                    this.actionListener.onActionPerformed(this.undoStack.size());
                }
                break;
            default:
                break;
        }
        // Saved after the switch, so the next move strokes from this point.
        this.lastX = point[0];
        this.lastY = point[1];
        invalidate();
        return true;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // Uses the same mapping that toBitmap inverts, so the overlays sit exactly on the brush
        // point and the lasso path.
        canvas.concat(getImageMatrix());
        if (this.mode == 3) {
            canvas.drawPath(this.lassoPath, this.outlinePaint);
        }
        if (this.touching && this.mode != 3) {
            canvas.drawCircle(this.brushX, this.brushY, this.radius, this.outlinePaint);
        }
        canvas.restore();
    }
}
