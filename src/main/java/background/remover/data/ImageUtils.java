package background.remover.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Bitmap helpers of the eraser and the screens after it. Pixel edits work on pixel arrays.
 */
public class ImageUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A w x h bitmap tiled with the drawable resId. */
    public static Bitmap getTiledBitmap(Context context, int resId, int w, int h) {
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(), resId);
        int tw = tile.getWidth(), th = tile.getHeight();
        int[] tilePixels = new int[tw * th];
        tile.getPixels(tilePixels, 0, tw, 0, 0, tw, th);
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = tilePixels[(y % th) * tw + x % tw];
            }
        }
        Bitmap tiled = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        tiled.setPixels(pixels, 0, w, 0, 0, w, h);
        return tiled;
    }

    /** A round bitmap filled with the tiled drawable, transparent outside the circle. */
    public static Bitmap getBgCircleBit(Context context, int resId) {
        int d = dpToPx(context, 150);
        Bitmap circle = getTiledBitmap(context, resId, d, d);
        int[] pixels = new int[d * d];
        circle.getPixels(pixels, 0, d, 0, 0, d, d);
        float r = d / 2f;
        for (int y = 0; y < d; y++) {
            for (int x = 0; x < d; x++) {
                float dx = x + 0.5f - r, dy = y + 0.5f - r;
                if (dx * dx + dy * dy > r * r) {
                    pixels[y * d + x] = Color.TRANSPARENT;
                }
            }
        }
        circle.setPixels(pixels, 0, d, 0, 0, d, d);
        return circle;
    }

    /** The bitmap scaled to fit within w x h, keeping its aspect ratio. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** The original's colours with the mask's alpha; both bitmaps are of one size. */
    public static Bitmap bitmapmasking(Bitmap original, Bitmap mask) {
        int w = original.getWidth(), h = original.getHeight();
        int[] colours = new int[w * h];
        int[] alphas = new int[w * h];
        original.getPixels(colours, 0, w, 0, 0, w, h);
        mask.getPixels(alphas, 0, w, 0, 0, w, h);
        for (int i = 0; i < colours.length; i++) {
            colours[i] = (alphas[i] & 0xFF000000) | (colours[i] & 0x00FFFFFF);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(colours, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Decodes the image at uri, a file path, a file or a content Uri, scaled so that its larger side is at most
     * maxSide, keeping its aspect ratio.
     */
    public static Bitmap getResampleImageBitmap(Uri uri, Context context, int maxSide) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = open(uri, context);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int side = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        in = open(uri, context);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSide) {
            return bitmap;
        }
        return resizeBitmap(bitmap, maxSide, maxSide);
    }

    /** Lays top over the pixels under, of top's size, into a new bitmap that comes out opaque. */
    static Bitmap drawOver(Bitmap top, int[] under) {
        int w = top.getWidth(), h = top.getHeight();
        int[] pixels = new int[w * h];
        top.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int a = pixels[i] >>> 24;
            pixels[i] = Color.rgb((Color.red(pixels[i]) * a + Color.red(under[i]) * (255 - a)) / 255,
                    (Color.green(pixels[i]) * a + Color.green(under[i]) * (255 - a)) / 255,
                    (Color.blue(pixels[i]) * a + Color.blue(under[i]) * (255 - a)) / 255);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** A Uri without a scheme is a plain file path. */
    private static InputStream open(Uri uri, Context context) throws IOException {
        return uri.getScheme() == null ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
    }

    /**
     * Draws the bitmap over white with the app's name in a corner, writes it as a PNG under
     * DCIM/Extra and returns the file's path.
     */
    public static String saveWithWatermark(Context context, Bitmap bitmap) throws IOException {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] white = new int[w * h];
        Arrays.fill(white, Color.WHITE);
        Bitmap result = drawOver(bitmap, white);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        paint.setTextSize(Math.max(12, w / 25));
        new Canvas(result).drawText(context.getString(R.string.app_name), 8, h - 8, paint);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .getAbsolutePath() + File.separator + "Extra", "img" + System.currentTimeMillis() + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        result.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }
}
