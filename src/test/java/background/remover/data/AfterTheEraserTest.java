/*
 * Robolectric tests for the screens after the eraser. The setup imports the test photo, cuts the
 * shape out with Auto and saves. The tests then build ImageEraser, FeatherActivity and
 * AddBackgroundActivity, either directly or by following the intents each one starts. They compare
 * pixels of the shown and saved bitmaps with SHAPE, transparent 0 and background colours. They
 * depend on static state filled by the setup's save, such as EraserActivity.selectedImageUri and
 * globle.cutOutBitmap.
 */
package background.remover.data;

import static background.remover.data.TestSupport.BACKGROUND;
import static background.remover.data.TestSupport.SHAPE;
import static background.remover.data.TestSupport.eraser;
import static background.remover.data.TestSupport.photo;
import static background.remover.data.TestSupport.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AfterTheEraserTest {

    @Before
    public void cutOutTheShape() throws Exception {
        // The media provider is registered before the save, because the check below expects the
        // saved image to come back as a Uri whose authority is media.
        TestSupport.MediaProvider.register();
        EraserActivity eraser = eraser(photo());
        eraser.findViewById(R.id.auto_btn).performClick();
        stroke(eraser, 75, 10, 10);
        eraser.findViewById(R.id.save_image_btn).performClick();
        // Saving must start ImageEraser; only the intent is checked here, and each test builds its
        // own screen.
        assertEquals(ImageEraser.class.getName(), shadowOf(eraser).getNextStartedActivity().getComponent().getClassName());
        assertEquals("media", EraserActivity.selectedImageUri.getAuthority());
    }

    /**
     * Pops the next intent started by from, asserts that it targets expected, and builds that
     * activity through its full lifecycle with that intent, so its extras carry over.
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Reads the bitmap shown in R.id.image; the casts assume the drawable is a BitmapDrawable.
     */
    private static Bitmap shown(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    @Test
    public void savesTheCutOutAndTheCutOutOverABackground() {
        ImageEraser cutOut = Robolectric.buildActivity(ImageEraser.class).setup().get();
        // (10, 10) lies in the erased background and must be fully transparent, while (100, 80)
        // lies inside the shape and keeps its colour.
        assertEquals(0, shown(cutOut).getPixel(10, 10));
        assertEquals(SHAPE, shown(cutOut).getPixel(100, 80));
        cutOut.findViewById(R.id.btn_next).performClick();
        FeatherActivity feather = next(cutOut, FeatherActivity.class);

        feather.findViewById(R.id.btn_save).performClick();
        Intent share = shadowOf(feather).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("path"));
        assertTrue(share.getStringExtra("path").endsWith(".png"));
        // The saved PNG is expected to show white where the cut-out is transparent and the
        // unchanged shape colour inside it.
        assertEquals(Color.WHITE, saved.getPixel(10, 10));
        assertEquals(SHAPE, saved.getPixel(100, 80));

        feather.findViewById(R.id.btn_background).performClick();
        AddBackgroundActivity background = next(feather, AddBackgroundActivity.class);
        ((Spinner) background.findViewById(R.id.spinner)).setSelection(6);
        // Idling the main looper lets the work posted by the spinner selection fill the recycler
        // before a view holder is looked up by position.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = background.findViewById(R.id.recycler);
        ((RecyclerResAdapter.ViewHolder) list.findViewHolderForAdapterPosition(2)).imageView1.performClick();
        // The expected colour is read from the space3 resource itself, so no colour is hard-coded.
        int space3 = BitmapFactory.decodeResource(background.getResources(), R.drawable.space3).getPixel(0, 0);
        assertEquals(space3, shown(background).getPixel(10, 10));
        assertEquals(SHAPE, shown(background).getPixel(100, 80));

        background.findViewById(R.id.btn_save).performClick();
        share = shadowOf(background).getNextStartedActivity();
        // The share intent carries fromAddBackground true, and the static resultBitmap holds the
        // same composite that was written to the path.
        assertTrue(share.getBooleanExtra("fromAddBackground", false));
        assertEquals(space3, BitmapFactory.decodeFile(share.getStringExtra("path")).getPixel(10, 10));
        assertEquals(space3, AddBackgroundActivity.resultBitmap.getPixel(10, 10));
    }

    @Test
    public void featheringSoftensOnlyTheEdge() {
        // Built without an intent, FeatherActivity works from the state left by the setup's
        // cut-out.
        FeatherActivity feather = Robolectric.buildActivity(FeatherActivity.class).setup().get();
        ((SeekBar) feather.findViewById(R.id.feather_seekbar)).setProgress(10);
        Bitmap soft = FeatherActivity.bitmap;
        assertEquals(soft, shown(feather));
        // Column 80 is the shape's left edge. With progress 10, the edge pixel turns partly
        // transparent, and the pixel 4 columns to its left, transparent before, gains a smaller
        // nonzero alpha.
        int edge = Color.alpha(soft.getPixel(80, 80)), outside = soft.getPixel(76, 80);
        assertTrue(edge > 0 && edge < 255);
        assertTrue(Color.alpha(outside) > 0 && Color.alpha(outside) < edge);
        // Masking with 0xFFFFFF compares only the RGB bytes, leaving out the lowered alpha.
        assertEquals(SHAPE & 0xFFFFFF, outside & 0xFFFFFF);
        assertEquals(SHAPE, soft.getPixel(100, 80));
        assertEquals(0, Color.alpha(soft.getPixel(10, 10)));
        // dimension is expected to be 200, the same width the drawing view measures for this photo
        // in EraserToolsTest.
        assertEquals(200, FeatherActivity.dimension);
    }

    @Test
    public void theBackgroundShowsWhereTheCutOutIsErased() {
        // Using the unfeathered cut-out keeps the edge hard: (79, 80) shows only the background
        // and (80, 80) only the shape, with no blended pixel between them.
        FeatherActivity.bitmap = globle.cutOutBitmap;
        AddBackgroundActivity background = Robolectric.buildActivity(AddBackgroundActivity.class).setup().get();
        // With no background chosen, the screen is expected to show the na1 drawable.
        int nature1 = BitmapFactory.decodeResource(background.getResources(), R.drawable.na1).getPixel(0, 0);
        Bitmap composite = shown(background);
        assertEquals(nature1, composite.getPixel(10, 10));
        assertEquals(nature1, composite.getPixel(79, 80));
        assertEquals(SHAPE, composite.getPixel(80, 80));
        assertEquals(SHAPE, composite.getPixel(119, 99));
    }
}
