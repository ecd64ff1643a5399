/*
 * Checks the eraser screen's gestures on the test photo. A one-finger drag translates main_rel,
 * and a two-finger pinch-and-turn scales and rotates it while the brush keeps its screen size. The
 * magnifier shows only during an erasing stroke. Each test gets a fresh EraserActivity from
 * importPhoto, with canvas set to its main_rel.
 */
package background.remover.data;

import static background.remover.data.TestSupport.BACKGROUND;
import static background.remover.data.TestSupport.eraser;
import static background.remover.data.TestSupport.mainRel;
import static background.remover.data.TestSupport.photo;
import static background.remover.data.TestSupport.pixel;
import static background.remover.data.TestSupport.stroke;
import static background.remover.data.TestSupport.touch;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoomAndMagnifierTest {

    private EraserActivity eraser;
    private RelativeLayout canvas;

    @Before
    public void importPhoto() throws Exception {
        eraser = eraser(photo());
        canvas = mainRel(eraser);
    }

    /** Two fingers on the canvas, at (x0, y0) and (x1, y1). */
    private void fingers(int action, float x0, float y0, float x1, float y1) {
        // Pointer index 0 keeps the default id 0, and index 1 gets id 1.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x0;
        at[0].y = y0;
        at[1].x = x1;
        at[1].y = y1;
        // The two-pointer form of obtain is used with both times 0 and precisions of 1.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void oneFingerDragsTheCanvas() {
        touch(canvas, MotionEvent.ACTION_DOWN, 50, 50);
        touch(canvas, MotionEvent.ACTION_MOVE, 80, 70);
        touch(canvas, MotionEvent.ACTION_UP, 80, 70);
        // The drag from (50, 50) to (80, 70) moves the canvas by exactly (30, 20).
        assertEquals(30, canvas.getTranslationX(), 0.01);
        assertEquals(20, canvas.getTranslationY(), 0.01);
    }

    @Test
    public void twoFingersScaleAndTurnTheCanvasAndTheBrushKeepsItsSize() {
        touch(canvas, MotionEvent.ACTION_DOWN, 100, 80);
        // The pointer index 1 in the high bits marks the second finger landing at (140, 80), 40 px
        // right of the first.
        fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 80, 140, 80);
        // The second finger moves to (100, 160), so the span becomes (0, 80): twice as long and
        // turned from 0 to 90 degrees.
        fingers(MotionEvent.ACTION_MOVE, 100, 80, 100, 160);
        assertEquals(2, canvas.getScaleX(), 0.01);
        assertEquals(2, canvas.getScaleY(), 0.01);
        assertEquals(90, canvas.getRotation(), 0.01);

        // at zoom 2 the radius of 20 and the offset of 75 on screen are 10 and 37.5 on the image
        eraser.findViewById(R.id.erase_btn).performClick();
        stroke(eraser, 37, 40, 100);
        // The finger is at y 137, so the brush centre sits 37.5 above it at 99.5. Its erased disc
        // of radius 10 reaches y 109.5, so y 108 is cleared to 0 and y 112 keeps the background.
        assertEquals(0, pixel(eraser, 40, 108));
        assertEquals(BACKGROUND, pixel(eraser, 40, 112));
    }

    @Test
    public void theMagnifierShowsWhileAFingerErases() {
        eraser.findViewById(R.id.erase_btn).performClick();
        RelativeLayout wrapper = eraser.findViewById(R.id.main_rel_parent);
        // The magnifier is taken to be the last child of main_rel_parent.
        View magnifier = wrapper.getChildAt(wrapper.getChildCount() - 1);
        assertEquals(View.INVISIBLE, magnifier.getVisibility());
        touch(canvas, MotionEvent.ACTION_DOWN, 30, 100);
        touch(canvas, MotionEvent.ACTION_MOVE, 40, 100);
        // In erase mode, a DOWN followed by a MOVE makes the magnifier visible.
        assertEquals(View.VISIBLE, magnifier.getVisibility());
        touch(canvas, MotionEvent.ACTION_UP, 40, 100);
        // Lifting the finger hides it again.
        assertEquals(View.INVISIBLE, magnifier.getVisibility());
    }
}
