package background.remover.data;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Helpers shared by the tests. */
class TestSupport {

    static final int BLUE = 0xFF2040C0, RED = 0xFFE02020;

    /** Runs the main looper until the condition holds, for 20 s at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** A PNG photo: a flat blue background around a red 40 x 40 square at (80, 60). */
    static File photo() throws Exception {
        int w = 200, h = 160;
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % w, y = i / w;
            pixels[i] = x >= 80 && x < 120 && y >= 60 && y < 100 ? RED : BLUE;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** EraserActivity started as AppFirstActivity starts it, once its import has finished. */
    static EraserActivity eraser(File picked) throws Exception {
        globle.cropBitmap = Uri.fromFile(picked);
        final EraserActivity activity = Robolectric.buildActivity(EraserActivity.class,
                new Intent(Intent.ACTION_VIEW, globle.cropBitmap)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitFor(() -> activity.isFinishing() || mainRel(activity).getChildCount() == 2);
        return activity;
    }

    static RelativeLayout mainRel(EraserActivity activity) {
        return activity.findViewById(R.id.main_rel);
    }

    static DrawingView drawingView(EraserActivity activity) {
        return (DrawingView) mainRel(activity).getChildAt(1);
    }

    static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }
}
