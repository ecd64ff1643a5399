/*
 * Edits an image in place as an int pixel array. Touches are mapped from view coordinates into
 * image pixels and, by mode, brush out or restore a band, flood-clear a similar-coloured region,
 * or clip to a drawn lasso. Each finished gesture that changed pixels pushes the array it started
 * from onto the undo stack and clears redo; undo and redo swap whole arrays with the current one.
 * After each change, refresh copies cur into curBit for drawing, and listeners hear of gesture
 * start and end and of the undo and redo counts.
 */
package background.remover.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The eraser's canvas. It keeps the original image and an edited copy as pixel arrays and draws
 * the copy as an ImageView would, fitted and centred, so that it lines up with the tinted copy
 * below it. Modes: 0 no tool, 1 Erase, 2 Auto, 3 Lasso, 4 Restore.
 */
public class DrawingView extends View {

    /**
     * org stays the untouched image that Restore copies from, cur is the edited state, and before
     * holds cur as it was when the current gesture began (null between gestures).
     */
    private int[] org, cur, before;
    private Bitmap curBit;
    private int w, h;
    /**
     * radius and offset are in screen pixels; threshold is the largest per-channel colour
     * difference that Auto still accepts.
     */
    private int MODE = 0, radius = 20, offset = 0, threshold = 30;
    private float scale = 1f;
    private boolean touchClear = false, insideCut = false, fingerDown = false;
    /**
     * Each entry is a whole pixel array; undo pops the last one and makes it the new cur.
     */
    private final ArrayList<int[]> undoList = new ArrayList<>(), redoList = new ArrayList<>();
    // seed of the last Auto, -1 when the last action was no Auto
    private int autoX = -1, autoY;
    private final ArrayList<PointF> lasso = new ArrayList<>();
    private final Path lassoPath = new Path();
    private float lastX, lastY, touchX, touchY;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private UndoRedoListener undoRedoListener;
    private ActionListener actionListener;
    private ShaderView shaderView;

    public DrawingView(Context context) {
        super(context);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3);
        linePaint.setColor(Color.RED);
    }

    public void setImageBitmap(Bitmap bitmap) {
        w = bitmap.getWidth();
        h = bitmap.getHeight();
        // A fresh ARGB_8888 bitmap is mutable and has alpha, which the setPixels call in refresh
        // needs.
        curBit = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(curBit).drawBitmap(bitmap, 0, 0, null);
        org = new int[w * h];
        curBit.getPixels(org, 0, w, 0, 0, w, h);
        // cur starts as a copy, so org keeps the original pixels for Restore.
        cur = org.clone();
        undoList.clear();
        redoList.clear();
        autoX = -1;
        refresh();
        // requestLayout lets onMeasure report the new image size.
        requestLayout();
    }

    public void setMODE(int mode) {
        MODE = mode;
    }

    public void enableTouchClear(boolean enable) {
        touchClear = enable;
    }

    public void enableInsideCut(boolean enable) {
        insideCut = enable;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /** Radius and offset are screen sizes: at the canvas's zoom they shrink in its own units. */
    public void updateOnScale(float scale) {
        this.scale = scale;
    }

    public void setShaderView(ShaderView shaderView) {
        this.shaderView = shaderView;
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public Bitmap getFinalBitmap() {
        if (cur == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(cur, 0, w, 0, 0, w, h);
        return result;
    }

    /** Does the last Auto again with the threshold now set, in place of its old result. */
    public void updateThreshHold() {
        // The top undo entry holds the pixels from before that Auto, so refilling from it replaces
        // the old fill rather than adding to it.
        if (autoX >= 0 && !undoList.isEmpty()) {
            cur = undoList.get(undoList.size() - 1).clone();
            fill(autoX, autoY);
            refresh();
        }
    }

    public void undoChange() {
        step(undoList, redoList);
    }

    public void redoChange() {
        step(redoList, undoList);
    }

    private void step(ArrayList<int[]> from, ArrayList<int[]> to) {
        if (from.isEmpty()) {
            return;
        }
        // The current array goes onto the opposite stack, so undo followed by redo returns to the
        // same state.
        to.add(cur);
        cur = from.remove(from.size() - 1);
        // After undo or redo, the top of undoList is no longer the pre-Auto state, so threshold
        // changes stop refilling.
        autoX = -1;
        refresh();
        notifyUndoRedo();
    }

    private void notifyUndoRedo() {
        if (undoRedoListener != null) {
            undoRedoListener.enableUndo(undoList.size() > 0, undoList.size());
            undoRedoListener.enableRedo(redoList.size() > 0, redoList.size());
        }
    }

    private float fit() {
        // The scale that fits the whole image inside the view. Example: a 500x250 image in a
        // 1000x1000 view gives min(2, 4) = 2.
        return Math.min((float) getWidth() / w, (float) getHeight() / h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (cur == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Asks for the image's own size; resolveSize caps it by the parent's constraints.
            setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (curBit == null) {
            return;
        }
        float f = fit();
        canvas.save();
        // Centres the fitted image; in the example above the image spans y 250 to 750.
        canvas.translate((getWidth() - w * f) / 2, (getHeight() - h * f) / 2);
        canvas.scale(f, f);
        canvas.drawBitmap(curBit, 0, 0, null);
        canvas.restore();
        if (fingerDown) {
            if (MODE == 3) {
                canvas.drawPath(lassoPath, linePaint);
            } else {
                // The brush outline is in view coordinates, radius / scale screen units, drawn
                // offset from the finger.
                canvas.drawCircle(touchX, touchY, radius / scale, linePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass on when touching is off, no tool is chosen or no image
        // is set.
        if (!touchClear || MODE == 0 || cur == null) {
            return false;
        }
        float f = fit();
        // the brush works offset above the finger
        touchX = event.getX();
        touchY = event.getY() - offset / scale;
        // Undoes onDraw's centring and scaling. In the 1000x1000 example, a touch at (400, 500)
        // with no offset hits image pixel (200, 125).
        float x = (touchX - (getWidth() - w * f) / 2) / f;
        float y = (touchY - (getHeight() - h * f) / 2) / f;
        // Brush radius in image pixels: radius 20 at zoom 1 with fit 2 covers 10 pixels.
        float r = radius / scale / f;
        boolean changed = true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Snapshot taken before any change, later kept for undo by finishAction.
                before = cur.clone();
                fingerDown = true;
                if (actionListener != null) {
                    actionListener.onAction(0);
                }
                if (MODE == 2) {
                    autoX = (int) x;
                    autoY = (int) y;
                    // Auto acts once, at the touch-down point; its seed is kept for
                    // updateThreshHold.
                    fill(autoX, autoY);
                } else if (MODE == 3) {
                    lasso.clear();
                    lasso.add(new PointF(x, y));
                    lassoPath.reset();
                    lassoPath.moveTo(touchX, touchY);
                } else {
                    brush(x, y, x, y, r);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // only a brush changes pixels while the finger moves
                changed = MODE == 1 || MODE == 4;
                if (MODE == 3) {
                    lasso.add(new PointF(x, y));
                    lassoPath.lineTo(touchX, touchY);
                } else if (MODE != 2) {
                    // Brushes the whole segment from the previous point, so fast moves leave no
                    // gaps.
                    brush(lastX, lastY, x, y, r);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                fingerDown = false;
                // The lasso changes pixels only when the finger lifts.
                if (MODE == 3) {
                    cut();
                }
                finishAction();
                break;
        }
        lastX = x;
        lastY = y;
        if (shaderView != null) {
            if (fingerDown) {
                shaderView.show(curBit, x, y, r);
            } else {
                shaderView.hide();
            }
        }
        // When no pixels changed, the moving outline needs only a redraw, not a copy of cur into
        // curBit.
        if (changed) {
            refresh();
        } else {
            invalidate();
        }
        return true;
    }

    private void finishAction() {
        if (actionListener != null) {
            actionListener.onAction(1);
        }
        // before is null when cut found fewer than three lasso points and restored it, so no undo
        // entry is made.
        if (before == null) {
            return;
        }
        undoList.add(before);
        before = null;
        redoList.clear();
        // Only an Auto leaves its seed for updateThreshHold; any other action ends that.
        if (MODE != 2) {
            autoX = -1;
        }
        notifyUndoRedo();
        if (actionListener != null) {
            actionListener.onActionCompleted(MODE);
            if (MODE == 3) {
                // A lasso reports its own mode 3 and then code 5.
                actionListener.onActionCompleted(5);
            }
        }
    }

    private void refresh() {
        curBit.setPixels(cur, 0, w, 0, 0, w, h);
        invalidate();
    }

    /** Erases, or in Restore mode brings the original back, within r of the segment. */
    private void brush(float x0, float y0, float x1, float y1, float r) {
        // Stamps a circle every r/2 pixels (at least 1) along the segment. A 30-pixel move with r
        // 10 gives 6 steps and 7 stamps; a zero-length segment gives one stamp.
        int steps = (int) Math.ceil(Math.hypot(x1 - x0, y1 - y0) / Math.max(1, r / 2));
        for (int i = 0; i <= steps; i++) {
            float t = steps == 0 ? 0 : (float) i / steps;
            float cx = x0 + (x1 - x0) * t, cy = y0 + (y1 - y0) * t;
            for (int py = Math.max(0, (int) (cy - r)); py <= Math.min(h - 1, (int) (cy + r)); py++) {
                for (int px = Math.max(0, (int) (cx - r)); px <= Math.min(w - 1, (int) (cx + r)); px++) {
                    // Pixel centres are tested against the circle.
                    float dx = px + 0.5f - cx, dy = py + 0.5f - cy;
                    if (dx * dx + dy * dy <= r * r) {
                        cur[py * w + px] = MODE == 4 ? org[py * w + px] : Color.TRANSPARENT;
                    }
                }
            }
        }
    }

    /** Clears the region joined to (sx, sy) whose colour lies within the threshold of its own. */
    private void fill(int sx, int sy) {
        // A seed outside the image or on an already clear pixel does nothing.
        if (sx < 0 || sy < 0 || sx >= w || sy >= h || Color.alpha(cur[sy * w + sx]) == 0) {
            return;
        }
        int seed = cur[sy * w + sx];
        // Each pixel is cleared when pushed and cleared pixels never match, so no pixel is pushed
        // twice and w*h slots suffice.
        int[] stack = new int[w * h];
        int top = 0;
        stack[top++] = sy * w + sx;
        cur[sy * w + sx] = Color.TRANSPARENT;
        while (top > 0) {
            int p = stack[--top], px = p % w, py = p / w;
            // The four neighbours, with -1 for any that lie off the image edge.
            int[] next = {px > 0 ? p - 1 : -1, px < w - 1 ? p + 1 : -1, py > 0 ? p - w : -1, py < h - 1 ? p + w : -1};
            for (int n : next) {
                if (n >= 0 && matches(cur[n], seed)) {
                    cur[n] = Color.TRANSPARENT;
                    stack[top++] = n;
                }
            }
        }
    }

    private boolean matches(int c, int seed) {
        // Every channel is compared with the seed colour, not with the neighbour it was reached
        // from, so the region cannot drift through gradual shades.
        return Color.alpha(c) != 0 && Math.abs(Color.red(c) - Color.red(seed)) <= threshold
                && Math.abs(Color.green(c) - Color.green(seed)) <= threshold
                && Math.abs(Color.blue(c) - Color.blue(seed)) <= threshold;
    }

    /** Closes the lasso and clears its inside or, by default, its outside. */
    private void cut() {
        int n = lasso.size();
        // Fewer than three points enclose no area, so cur goes back to the snapshot and before is
        // cleared.
        if (n < 3) {
            cur = before;
            before = null;
            return;
        }
        float[] xs = new float[n];
        for (int y = 0; y < h; y++) {
            float yc = y + 0.5f;
            int k = 0;
            // Even-odd scanline fill: for each row centre, this collects the x where each lasso
            // edge, the closing edge included, crosses it.
            for (int i = 0, j = n - 1; i < n; j = i++) {
                PointF a = lasso.get(i), b = lasso.get(j);
                // An edge counts only when its ends lie on opposite sides of the row centre, which
                // also rules out horizontal edges and so division by zero.
                if ((a.y <= yc) != (b.y <= yc)) {
                    xs[k++] = a.x + (yc - a.y) * (b.x - a.x) / (b.y - a.y);
                }
            }
            Arrays.sort(xs, 0, k);
            for (int x = 0, crossed = 0; x < w; x++) {
                // crossed counts the crossings left of the pixel centre; an odd count means
                // inside. Example: crossings at 10.2 and 40.7 put pixel 20 (centre 20.5) inside.
                while (crossed < k && xs[crossed] < x + 0.5f) {
                    crossed++;
                }
                // With insideCut on, the inside is cleared; otherwise the outside is cleared and
                // the lasso area kept.
                if ((crossed % 2 == 1) == insideCut) {
                    cur[y * w + x] = Color.TRANSPARENT;
                }
            }
        }
    }

    public interface UndoRedoListener {
        /**
         * count is the stack size, and flag tells whether it is above zero.
         */
        void enableUndo(boolean flag, int count);

        void enableRedo(boolean flag, int count);
    }

    public interface ActionListener {
        void onActionCompleted(int code);

        /**
         * onAction gets 0 at touch down and 1 at touch up; onActionCompleted gets the mode, and
         * after a lasso also 5.
         */
        void onAction(int code);
    }
}
