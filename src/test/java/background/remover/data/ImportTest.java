/*
 * Robolectric tests of getting a photo into the eraser: the start button, the gallery pick and its
 * result, the import of a rotated JPEG, and the refusals or error when no usable image was
 * imported. Activities are built directly, and each intent they start is inspected through its
 * shadow instead of being followed.
 */
package background.remover.data;

import static background.remover.data.TestSupport.eraser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    @Test
    public void homeAndPickHandThePhotoToTheEraser() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_start).performClick();
        assertEquals(AppFirstActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        AppFirstActivity first = Robolectric.buildActivity(AppFirstActivity.class).setup().get();
        first.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A cancelled pick starts nothing.
        shadowOf(first).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(first).getNextStartedActivity());

        Uri picked = Uri.parse("file:///sdcard/photo.jpg");
        // An OK result hands the picked Uri on twice: as the eraser intent's data and in the
        // static globle.pickedImageUri.
        shadowOf(first).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent eraser = shadowOf(first).getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals(picked, eraser.getData());
        assertEquals(picked, globle.pickedImageUri);
    }

    @Test
    public void importsTheImageShrunkAndUpright() throws Exception {
        Bitmap photo = Bitmap.createBitmap(1224, 918, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(file.getPath());
        // EXIF orientation 6 marks an image that must be turned 90 degrees clockwise to be shown
        // upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();

        EraserActivity activity = eraser(file);
        Bitmap held = TestSupport.drawingView(activity).getFinalBitmap();
        // The held bitmap is turned upright to 918 by 1224 and halved, which gives 459 by 612.
        assertEquals(459, held.getWidth());
        assertEquals(612, held.getHeight());
        // The import also leaves exactly one .jpg copy in DCIM/Extra.
        String[] copies = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Extra").list();
        assertEquals(1, copies.length);
        assertTrue(copies[0].endsWith(".jpg"));

        // Back from the eraser starts AppFirstActivity.
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(AppFirstActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoAndSaveBeforeTheImportAreRefused() {
        EraserActivity activity = Robolectric.buildActivity(EraserActivity.class).setup().get();
        activity.findViewById(R.id.auto_btn).performClick();
        activity.findViewById(R.id.save_image_btn).performClick();
        // Each of the two clicks is refused with its own toast, and the last one reads
        // import_img_warning.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.import_img_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileThatIsNoImageEndsTheEraser() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("no image".getBytes());
        out.close();
        // With invalid image data disallowed, Robolectric's decoder rejects the text bytes, so the
        // eraser shows import_error and finishes.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        EraserActivity activity = eraser(file);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
    }
}
