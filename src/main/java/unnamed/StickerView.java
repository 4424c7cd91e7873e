/*
 * Draws one bitmap over the whole view through a matrix that holds its position, scale and
 * rotation, and changes that matrix from touches. The matrix gets a centred fit once both a bitmap
 * and a non-zero size exist, from setBitmap or onSizeChanged, whichever comes last. In edit, a
 * down on the top left handle asks the listener to delete, and a down near the bottom right handle
 * starts scaling and rotating about the picture's centre. A down on the picture starts a drag, and
 * any other down is passed on. The caller sets the in-edit frame, and the listener is told of
 * selection and raising.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker over the whole canvas. Its picture is moved by one finger; in edit it shows a frame,
 * a delete handle at the top left corner and a scale and rotate handle at the bottom right one.
 */
public class StickerView extends View {
    /**
     * onDelete carries no view, so each listener has to know which sticker it serves.
     */
    public interface OperationListener {
        void onDelete();

        void onSelect(StickerView view);

        void onRaise(StickerView view);
    }

    /**
     * Chosen on down and reset to NONE by any event other than down and move, such as up, cancel
     * or a second finger going down or up.
     */
    private static final int NONE = 0, DRAG = 1, SCALE_ROTATE = 2;
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * Set once place has run, so later size changes keep the user's moves; setBitmap clears it so
     * a new picture is placed afresh.
     */
    private boolean placed;
    private boolean inEdit;
    private OperationListener operationListener;
    private int touchMode = NONE;
    private float lastX;
    private float lastY;
    /**
     * Matrix, finger distance and finger angle from the centre at the start of a scale and rotate;
     * each move rebuilds from these.
     */
    private final Matrix startMatrix = new Matrix();
    private float startDistance;
    private float startAngle;
    /**
     * 14 dp drawn; touches count within 1.5 times this, that is 21 dp.
     */
    private final float handleRadius;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerView(Context context) {
        super(context);
        this.handleRadius = 14 * context.getResources().getDisplayMetrics().density;
        this.framePaint.setStyle(Paint.Style.STROKE);
        this.framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        this.framePaint.setColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.placed = false;
        place();
        invalidate();
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Centres the picture once the view has a size, scaled down to fit inside it when larger.
     */
    private void place() {
        // Waits until there is both a bitmap and a laid-out size.
        if (this.placed || this.bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Capped at 1 so small pictures keep their size. A 1000 by 500 picture in a 500 by 800
        // view gets min(0.5, 1.6) = 0.5 and lands as 500 by 250 at (0, 275).
        float scale = Math.min(1f, Math.min((float) getWidth() / this.bitmap.getWidth(), (float) getHeight() / this.bitmap.getHeight()));
        this.matrix.setScale(scale, scale);
        this.matrix.postTranslate((getWidth() - this.bitmap.getWidth() * scale) / 2, (getHeight() - this.bitmap.getHeight() * scale) / 2);
        this.placed = true;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /**
     * The picture's corners on the view: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        float[] points = {0, 0, this.bitmap.getWidth(), 0, this.bitmap.getWidth(), this.bitmap.getHeight(), 0, this.bitmap.getHeight()};
        this.matrix.mapPoints(points);
        return points;
    }

    private float[] center() {
        float[] point = {this.bitmap.getWidth() / 2f, this.bitmap.getHeight() / 2f};
        this.matrix.mapPoints(point);
        return point;
    }

    /**
     * Maps the touch back into picture pixels through the inverse matrix, so the hit test follows
     * rotation; the edges count as inside.
     */
    private boolean onPicture(float x, float y) {
        Matrix inverse = new Matrix();
        this.matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= this.bitmap.getWidth() && point[1] <= this.bitmap.getHeight();
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.hypot(x - px, y - py) <= this.handleRadius * 1.5f;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.bitmap == null) {
            return;
        }
        canvas.drawBitmap(this.bitmap, this.matrix, this.bitmapPaint);
        if (this.inEdit) {
            float[] c = corners();
            Path frame = new Path();
            frame.moveTo(c[0], c[1]);
            for (int i = 2; i < 8; i += 2) {
                frame.lineTo(c[i], c[i + 1]);
            }
            frame.close();
            canvas.drawPath(frame, this.framePaint);
            this.handlePaint.setColor(Color.RED);
            // Handles follow the mapped corners, so after a rotation they move with those corners.
            canvas.drawCircle(c[0], c[1], this.handleRadius, this.handlePaint);
            this.handlePaint.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], this.handleRadius, this.handlePaint);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (this.bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Delete is checked first, so on a tiny sticker where the handles overlap, delete
                // wins; it returns before onSelect, bringToFront and the lastX update.
                if (this.inEdit && near(x, y, c[0], c[1])) {
                    this.touchMode = NONE;
                    if (this.operationListener != null) {
                        this.operationListener.onDelete();
                    }
                    return true;
                }
                if (this.inEdit && near(x, y, c[4], c[5])) {
                    float[] center = center();
                    this.touchMode = SCALE_ROTATE;
                    this.startMatrix.set(this.matrix);
                    this.startDistance = (float) Math.hypot(x - center[0], y - center[1]);
                    this.startAngle = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0]));
                } else if (onPicture(x, y)) {
                    this.touchMode = DRAG;
                } else {
                    // Returning false on down lets the touch reach views below, such as another
                    // sticker, and this view gets no more events from that gesture.
                    return false;
                }
                if (this.operationListener != null) {
                    this.operationListener.onSelect(this);
                }
                // bringToFront moves this view to the end of its parent's children, so it draws on
                // top and gets touches first.
                bringToFront();
                if (this.operationListener != null) {
                    this.operationListener.onRaise(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchMode == DRAG) {
                    this.matrix.postTranslate(x - this.lastX, y - this.lastY);
                } else if (this.touchMode == SCALE_ROTATE) {
                    // Rebuilding from startMatrix applies the total scale and angle instead of
                    // adding steps. The centre is fixed under scaling and rotation about itself,
                    // so center() keeps returning the same point. Starting 100 pixels right of the
                    // centre, a finger 150 pixels below it gives scale 1.5 and a 90 degree turn.
                    this.matrix.set(this.startMatrix);
                    float[] center = center();
                    float scale = (float) Math.hypot(x - center[0], y - center[1]) / this.startDistance;
                    float angle = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0]));
                    this.matrix.postScale(scale, scale, center[0], center[1]);
                    this.matrix.postRotate(angle - this.startAngle, center[0], center[1]);
                }
                invalidate();
                break;
            default:
                this.touchMode = NONE;
                break;
        }
        // Stored for every event, so the first drag move measures from the down point.
        this.lastX = x;
        this.lastY = y;
        return true;
    }
}
