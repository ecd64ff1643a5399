/*
 * Robolectric tests of ShareActivity, opened with a path extra and a fromAddBackground flag. The
 * setup writes a white 200 by 160 PNG to the cache as the saved image and keeps the test photo for
 * the masking test. The tests check the preview, the share chooser and the navigation buttons.
 * They also check what a reward, triggered by calling onRewarded directly, writes to the path:
 * AddBackgroundActivity.resultBitmap when the flag is true, or the original photo masked by
 * FeatherActivity.bitmap when it is false.
 */
package background.remover.data;

import static background.remover.data.TestSupport.BACKGROUND;
import static background.remover.data.TestSupport.SHAPE;
import static background.remover.data.TestSupport.photo;
import static background.remover.data.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private File saved, photo;

    @Before
    public void saveAnImage() throws Exception {
        photo = photo();
        saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.png");
        Bitmap white = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        white.eraseColor(0xFFFFFFFF);
        FileOutputStream out = new FileOutputStream(saved);
        white.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Builds the activity through its full lifecycle, then idles the main looper so work it has
     * posted is done before the test reads the preview.
     */
    private ShareActivity open(String path, boolean fromAddBackground) {
        Intent intent = new Intent().putExtra("path", path).putExtra("fromAddBackground", fromAddBackground);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return share;
    }

    /**
     * The casts assume the preview ImageView holds a BitmapDrawable.
     */
    private static int preview(ShareActivity share, int x, int y) {
        return ((BitmapDrawable) ((ImageView) share.findViewById(R.id.image)).getDrawable()).getBitmap().getPixel(x, y);
    }

    @Test
    public void previewsAndSharesTheSavedImage() throws Exception {
        ShareActivity share = open(saved.getPath(), false);
        assertEquals(0xFFFFFFFF, preview(share, 10, 10));
        share.findViewById(R.id.btn_share).performClick();
        // Sharing runs behind a progress dialog, and the test waits for it to hide before it reads
        // the chooser.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The SEND intent streams the saved file as a file Uri, with a fixed subject and a text
        // that begins with sharetext.
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Background Remover", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(share.getString(R.string.sharetext)));
    }

    @Test
    public void moreHomeAndBackLeadOn() {
        ShareActivity share = open(saved.getPath(), false);
        share.findViewById(R.id.btn_more).performClick();
        Intent store = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // More opens a store page whose id query parameter is background.remover.data.
        assertEquals("background.remover.data", store.getData().getQueryParameter("id"));

        // The back button and the system back both lead to AddBackgroundActivity, even with
        // fromAddBackground false.
        share.findViewById(R.id.btn_back).performClick();
        assertEquals(AddBackgroundActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        share.onBackPressed();
        assertEquals(AddBackgroundActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());

        share = open(saved.getPath(), false);
        share.findViewById(R.id.btn_home).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home returns to MainActivity with CLEAR_TOP and SINGLE_TOP set and finishes this screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
        assertTrue(share.isFinishing());
    }

    /**
     * onRewarded gets null, so the reward path is expected to work without a reward object; its
     * save runs behind a dialog that is waited out.
     */
    private void rewardAndWait(ShareActivity share) throws Exception {
        share.onRewarded(null);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRewardSavesTheBackgroundResultAgain() throws Exception {
        Bitmap result = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        result.eraseColor(SHAPE);
        AddBackgroundActivity.resultBitmap = result;
        // With fromAddBackground true, the reward is expected to write resultBitmap over the saved
        // path, toast saved followed by the path, and show the new image in the preview.
        ShareActivity share = open(saved.getPath(), true);
        rewardAndWait(share);
        assertEquals(share.getString(R.string.saved) + " " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(SHAPE, BitmapFactory.decodeFile(saved.getPath()).getPixel(10, 10));
        assertEquals(SHAPE, preview(share, 10, 10));
    }

    @Test
    public void aRewardSavesToANewFileWhenThePreviewCouldNotBeRead() throws Exception {
        AddBackgroundActivity.resultBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        AddBackgroundActivity.resultBitmap.eraseColor(SHAPE);
        saved.delete();
        // The saved file is deleted first, so the preview cannot be read, yet the reward is still
        // expected to show resultBitmap.
        ShareActivity share = open(saved.getPath(), true);
        rewardAndWait(share);
        assertEquals(SHAPE, preview(share, 10, 10));
    }

    @Test
    public void aRewardMasksTheOriginalWithTheFeatheredCutOut() throws Exception {
        EraserActivity.selectedImageUri = Uri.fromFile(photo);
        int[] mask = new int[200 * 160];
        for (int i = 0; i < mask.length; i++) {
            // Index i maps to x = i % 200 and y = i / 200, so the opaque square covers columns 80
            // to 119 and rows 60 to 99; for example i = 16100 is (100, 80), inside the square.
            mask[i] = i % 200 >= 80 && i % 200 < 120 && i / 200 >= 60 && i / 200 < 100 ? 0xFF000000 : 0;
        }
        FeatherActivity.bitmap = Bitmap.createBitmap(mask, 200, 160, Bitmap.Config.ARGB_8888);
        FeatherActivity.dimension = 200;
        // With fromAddBackground false, the reward is expected to combine the photo at
        // selectedImageUri with this mask: the shape at (100, 80) survives, and (10, 10) no longer
        // shows the photo's background.
        ShareActivity share = open(saved.getPath(), false);
        rewardAndWait(share);
        Bitmap written = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(SHAPE, written.getPixel(100, 80));
        assertNotEquals(BACKGROUND, written.getPixel(10, 10));
    }

    @Test
    public void aPathThatCannotBeWrittenGivesTheSaveError() throws Exception {
        AddBackgroundActivity.resultBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // The path runs below saved, which is a regular file, so it cannot be created, and the
        // reward ends with the error_on_save toast.
        ShareActivity share = open(new File(saved, "no/such/dir/x.png").getPath(), true);
        rewardAndWait(share);
        assertEquals(share.getString(R.string.error_on_save), ShadowToast.getTextOfLatestToast());
    }
}
