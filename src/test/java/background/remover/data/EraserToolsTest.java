/*
 * Robolectric tests of the eraser screen's tools on the test photo, which the setup imports and
 * checks at a drawing-view size of 200 by 160. Each test picks a tool by clicking its button,
 * drags with TestSupport.stroke and reads pixels back, comparing them with SHAPE, BACKGROUND and 0
 * for cleared. Undo and Redo finish behind a progress dialog, so they are waited out before any
 * pixel is read. The last two tests check the checkerboard cycle and the layout of the top bar.
 */
package background.remover.data;

import static background.remover.data.TestSupport.BACKGROUND;
import static background.remover.data.TestSupport.SHAPE;
import static background.remover.data.TestSupport.eraser;
import static background.remover.data.TestSupport.photo;
import static background.remover.data.TestSupport.pixel;
import static background.remover.data.TestSupport.stroke;
import static background.remover.data.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EraserToolsTest {

    private EraserActivity eraser;

    @Before
    public void importPhoto() throws Exception {
        eraser = eraser(photo());
        assertEquals(200, TestSupport.drawingView(eraser).getWidth());
        assertEquals(160, TestSupport.drawingView(eraser).getHeight());
    }

    private void click(int id) {
        eraser.findViewById(id).performClick();
    }

    /** Undo and Redo run behind a progress dialog: this waits until it is gone. */
    private void clickAndWait(int id) throws Exception {
        click(id);
        // The latest dialog here is the undo/redo progress dialog; waiting until it hides means
        // the changed bitmap is in place before pixels are read.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * setProgress simulates no touch, so onStopTrackingTouch is called by hand; the threshold test
     * expects a new value to take effect only on that release.
     */
    private void releaseThresholdAt(int progress) {
        SeekBar bar = eraser.findViewById(R.id.threshold_seekbar);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void autoClearsTheBackgroundThenTheShapeOnceTheThresholdCoversIt() {
        click(R.id.auto_btn);
        stroke(eraser, 75, 10, 10);
        assertEquals(0, pixel(eraser, 10, 10));
        assertEquals(0, pixel(eraser, 199, 159));
        assertEquals(SHAPE, pixel(eraser, 100, 80));
        // Progress 45 is expected to reach the shape's colour and clear (100, 80); dropping back
        // to 20 brings the shape back while the background at (10, 10) stays cleared.
        releaseThresholdAt(45);
        assertEquals(0, pixel(eraser, 100, 80));
        releaseThresholdAt(20);
        assertEquals(SHAPE, pixel(eraser, 100, 80));
        assertEquals(0, pixel(eraser, 10, 10));
    }

    @Test
    public void eraseClearsAlongTheStrokeAboveTheFinger() {
        click(R.id.erase_btn);
        ((SeekBar) eraser.findViewById(R.id.radius_seekbar)).setProgress(3);
        stroke(eraser, 75, 20, 20, 60, 20);
        // With radius progress 3, the stroke from (20, 20) to (60, 20) clears (40, 20) and (40,
        // 24) but leaves (40, 27), and the far pixel (40, 95) stays untouched.
        assertEquals(0, pixel(eraser, 40, 20));
        assertEquals(0, pixel(eraser, 40, 24));
        assertEquals(BACKGROUND, pixel(eraser, 40, 27));
        assertEquals(BACKGROUND, pixel(eraser, 40, 95));
    }

    @Test
    public void restoreWorksOnlyAfterAutoAndBringsTheOriginalBack() {
        // Before Auto has run, Restore only shows this toast and changes nothing.
        click(R.id.restore_btn);
        assertEquals("click first on Auto", ShadowToast.getTextOfLatestToast());
        click(R.id.auto_btn);
        stroke(eraser, 75, 10, 10);
        click(R.id.restore_btn);
        // After Auto, a restore stroke along y = 10 brings back the original background at (25,
        // 10), while (25, 50), which the stroke does not reach, stays cleared.
        stroke(eraser, 75, 10, 10, 40, 10);
        assertEquals(BACKGROUND, pixel(eraser, 25, 10));
        assertEquals(0, pixel(eraser, 25, 50));
    }

    @Test
    public void lassoCutsItsInsideOrItsOutside() throws Exception {
        click(R.id.lasso_btn);
        ((SeekBar) eraser.findViewById(R.id.offset_seekbar2)).setProgress(150);
        // Inside cut clears what the closed lasso encloses; the square from (70, 50) to (130, 110)
        // surrounds the shape at (100, 80) and leaves (10, 10) outside.
        click(R.id.inside_cut_lay);
        float[] aroundTheShape = {70, 50, 130, 50, 130, 110, 70, 110};
        stroke(eraser, 0, aroundTheShape);
        assertEquals(0, pixel(eraser, 100, 80));
        assertEquals(BACKGROUND, pixel(eraser, 10, 10));
        // Once the lasso closes, the offset bar's layout is hidden.
        assertEquals(android.view.View.GONE, eraser.findViewById(R.id.offset_seekbar_lay).getVisibility());

        // Undoing the inside cut first lets the outside cut run on the untouched image along the
        // same path.
        clickAndWait(R.id.btn_undo);
        click(R.id.outside_cut_lay);
        stroke(eraser, 0, aroundTheShape);
        assertEquals(SHAPE, pixel(eraser, 100, 80));
        assertEquals(0, pixel(eraser, 10, 10));
    }

    @Test
    public void undoAndRedoStepThroughTheStrokes() throws Exception {
        click(R.id.erase_btn);
        stroke(eraser, 75, 20, 20);
        stroke(eraser, 75, 150, 20);
        TextView undo = eraser.findViewById(R.id.txt_undo), redo = eraser.findViewById(R.id.txt_redo);
        // Two separate strokes give two undo steps.
        assertEquals("2", undo.getText().toString());
        clickAndWait(R.id.btn_undo);
        // One undo moves one step to redo and reverses only the later stroke at (150, 20), leaving
        // (20, 20) cleared.
        assertEquals("1", redo.getText().toString());
        assertEquals(BACKGROUND, pixel(eraser, 150, 20));
        assertEquals(0, pixel(eraser, 20, 20));
        // Redo brings the counts back to 2 and 0 and clears (150, 20) again.
        clickAndWait(R.id.btn_redo);
        assertEquals("2", undo.getText().toString());
        assertEquals("0", redo.getText().toString());
        assertEquals(0, pixel(eraser, 150, 20));
    }

    @Test
    public void backgroundButtonCyclesTheCheckerboards() {
        // The expected drawable after each of the seven clicks; the seventh shows tbg again, so
        // the cycle wraps after six.
        int[] cycle = {R.drawable.tbg, R.drawable.tbg2, R.drawable.tbg3, R.drawable.tbg4, R.drawable.tbg5, R.drawable.tbg1, R.drawable.tbg};
        ImageView behind = eraser.findViewById(R.id.tbg_img);
        for (int drawable : cycle) {
            click(R.id.btn_bg);
            Bitmap tiled = ((BitmapDrawable) behind.getDrawable()).getBitmap();
            // The expected colour is pixel (0, 0) of the same drawable passed through
            // ImageUtils.getTiledBitmap with arguments 1, 1. Both the view behind the canvas and
            // the magnifier backdrop bgCircleBit must match it.
            int colour = ImageUtils.getTiledBitmap(eraser, drawable, 1, 1).getPixel(0, 0);
            assertEquals(colour, tiled.getPixel(5, 5));
            assertEquals(colour, EraserActivity.bgCircleBit.getPixel(75, 75));
        }
    }

    @Test
    @Config(qualifiers = "w360dp")
    public void topBarFitsSideBySideWithRedoDisabledUntilAnUndo() {
        // On a 360dp screen, each view must start at or after the previous one's right edge and
        // have a nonzero width, so the seven sit in one row without overlap, and the last must end
        // within 360.
        int right = 0;
        for (int id : new int[] {R.id.btn_back, R.id.headertext, R.id.btn_undo, R.id.txt_undo, R.id.btn_redo, R.id.txt_redo, R.id.save_image_btn}) {
            View view = eraser.findViewById(id);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(at[0] >= right && view.getWidth() > 0);
            right = at[0] + view.getWidth();
        }
        assertTrue(right <= 360);
        // Redo starts disabled because nothing has been undone yet.
        assertFalse(eraser.findViewById(R.id.btn_redo).isEnabled());
    }
}
