/*
 * Builds the fixtures the Robolectric tests of the eraser screen share: a synthetic PNG photo with
 * a known shape on a known background, and an EraserActivity launched on that photo and pumped
 * until its import ends. Further helpers inject touches into the main_rel layout and read pixels
 * back from the drawing view's final bitmap. waitFor is the common polling loop, idling the main
 * looper so that posted work runs between checks. A minimal content provider under the "media"
 * authority hands out numbered content URIs and backs each with a cache file, so saved images can
 * be written and read back.
 */
package background.remover.data;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Helpers shared by the tests. */
class TestSupport {

    // the shape's red differs by 50 from the background's, green and blue by 20 and 24
    static final int BACKGROUND = 0xFF2850A0, SHAPE = 0xFF5A6488;

    /** Runs the main looper until the condition holds, for 20 s at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1000 rounds with a 20 ms sleep each give the 20 s bound, not counting the time spent
        // idling and checking.
        for (int i = 0; i < 1000; i++) {
            // Idling first runs whatever is queued on the main looper, so results posted back by
            // other threads are delivered before the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The sleep gives worker threads real time to progress, since idling the looper only
            // runs work already queued.
            Thread.sleep(20);
        }
        // fail throws an AssertionError, so a condition that never holds fails the calling test.
        fail("timed out");
    }

    /** A 200 x 160 PNG photo: a flat background around a 40 x 40 shape at (80, 60). */
    static File photo() throws Exception {
        int w = 200, h = 160;
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels are row-major: i = 12080 gives x = 80, y = 60, the shape's top-left corner.
            int x = i % w, y = i / w;
            // The half-open bounds make the shape exactly 40 x 40, covering x 80..119 and y
            // 60..99.
            pixels[i] = x >= 80 && x < 120 && y >= 60 && y < 100 ? SHAPE : BACKGROUND;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        // The name is fixed, so each call overwrites the previous photo in the cache dir.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless and ignores the quality argument, so the decoded pixels are exactly
        // BACKGROUND and SHAPE.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** EraserActivity started as AppFirstActivity starts it, once its import has finished. */
    static EraserActivity eraser(File picked) throws Exception {
        // The picked URI goes both into globle.pickedImageUri and into the VIEW intent's data, and
        // it is set before setup() drives the activity through create, start and resume.
        globle.pickedImageUri = Uri.fromFile(picked);
        final EraserActivity activity = Robolectric.buildActivity(EraserActivity.class,
                new Intent(Intent.ACTION_VIEW, globle.pickedImageUri)).setup().get();
        // idleFor advances the main looper's clock by one second, running delayed posts that fall
        // due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // A finished import shows as two children in main_rel. A finishing activity also ends the
        // wait, so a failed import surfaces in the caller's assertions instead of as a timeout.
        waitFor(() -> activity.isFinishing() || mainRel(activity).getChildCount() == 2);
        return activity;
    }

    /** Stands in for the media provider, keeping each inserted image in a file of its own. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Counts inserts. It starts at 0, so the first inserted image gets id 1.
         */
        private int rows;

        static void register() {
            Robolectric.setupContentProvider(MediaProvider.class, "media");
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The ContentValues are ignored; only the running id makes each URI distinct.
            return Uri.parse("content://media/external/images/media/" + ++rows);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(getContext().getCacheDir(), "media" + uri.getLastPathSegment());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports image/jpeg, whatever was actually written.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    static RelativeLayout mainRel(EraserActivity activity) {
        return activity.findViewById(R.id.main_rel);
    }

    static DrawingView drawingView(EraserActivity activity) {
        // Assumes the import has finished, so that child 1 of main_rel exists and is the
        // DrawingView.
        return (DrawingView) mainRel(activity).getChildAt(1);
    }

    /**
     * A finger on main_rel along the given image points (x, y, x, y, ...), the finger offset
     * below each, lifted at the last.
     */
    static void stroke(EraserActivity activity, int offset, float... points) {
        RelativeLayout canvas = mainRel(activity);
        for (int i = 0; i < points.length; i += 2) {
            // The first pair sends ACTION_DOWN and the rest ACTION_MOVE. The offset shifts only y,
            // putting the finger below the point.
            touch(canvas, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, points[i], points[i + 1] + offset);
        }
        // Needs at least one x, y pair, or the index -2 is out of range. For example, stroke(a,
        // 37, 40, 100) sends DOWN and UP both at (40, 137).
        touch(canvas, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1] + offset);
    }

    static int pixel(EraserActivity activity, int x, int y) {
        // Coordinates are in image pixels of the final bitmap, not screen pixels.
        return drawingView(activity).getFinalBitmap().getPixel(x, y);
    }

    static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch, so it must not be used afterwards.
        event.recycle();
        return handled;
    }
}
