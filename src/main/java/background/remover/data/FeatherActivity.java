/*
 * Previews the cut-out with softened edges. It blurs again from the unchanged cut-out each time
 * the seek bar moves, so strengths never stack. The latest preview goes into the static bitmap and
 * its larger side into dimension. Save writes that bitmap with a watermark and opens ShareActivity
 * with the path, while the background button opens AddBackgroundActivity, which reads the same
 * bitmap.
 */
package background.remover.data;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.IOException;

/**
 * Softens the edges of the cut-out (globle.cutOutBitmap). bitmap holds the result and
 * dimension its larger side.
 */
public class FeatherActivity extends AppCompatActivity {

    public static Bitmap bitmap;
    public static int dimension;
    private Bitmap cutOut;
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feather);
        cutOut = globle.cutOutBitmap;
        image = findViewById(R.id.image);
        // Radius 0 only copies the pixels, so the first preview is the unsoftened cut-out and
        // bitmap is set before any button is used.
        show(feather(cutOut, 0));
        ((SeekBar) findViewById(R.id.feather_seekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar progress is used as the blur radius in pixels.
                show(feather(cutOut, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(FeatherActivity.this, ShareActivity.class);
                    intent.putExtra("path", ImageUtils.saveWithWatermark(FeatherActivity.this, bitmap));
                    startActivity(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(FeatherActivity.this, R.string.error_on_save, Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.btn_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FeatherActivity.this, AddBackgroundActivity.class));
            }
        });
    }

    private void show(Bitmap feathered) {
        bitmap = feathered;
        // Set together with bitmap, so the two always describe the same preview.
        dimension = Math.max(feathered.getWidth(), feathered.getHeight());
        image.setImageBitmap(feathered);
    }

    /**
     * Blurs the alpha over a box of the given radius. Pixels that were transparent take the
     * blurred colour of their opaque neighbours; the others keep their own.
     */
    static Bitmap feather(Bitmap src, int radius) {
        int w = src.getWidth(), h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        // A radius of 0 or below skips the blur and returns a plain ARGB_8888 copy.
        if (radius > 0) {
            int[][] channels = new int[4][w * h];
            for (int i = 0; i < pixels.length; i++) {
                int a = Color.alpha(pixels[i]);
                channels[0][i] = a;
                // Colours are weighted by alpha, so transparent pixels add nothing to a mean; the
                // peak of 255*255 per pixel fits an int.
                channels[1][i] = Color.red(pixels[i]) * a;
                channels[2][i] = Color.green(pixels[i]) * a;
                channels[3][i] = Color.blue(pixels[i]) * a;
            }
            for (int[] channel : channels) {
                // A row pass followed by a column pass gives a square box mean.
                boxBlur(channel, w, h, radius, 1);
                boxBlur(channel, h, w, radius, w);
            }
            for (int i = 0; i < pixels.length; i++) {
                int a = channels[0][i];
                // Dividing the weighted colour by the blurred alpha recovers the mean colour of
                // the opaque pixels in the box. Example: in a 3x1 image with alpha 255, 0, 0 and
                // red 255 at radius 1, the middle pixel gets alpha 255/3 = 85 and red (65025/3)/85
                // = 255.
                int colour = Color.alpha(pixels[i]) > 0 || a == 0 ? pixels[i]
                        : Color.rgb(channels[1][i] / a, channels[2][i] / a, channels[3][i] / a);
                // Every pixel, opaque ones included, takes the blurred alpha, so the edge fades on
                // both sides.
                pixels[i] = (a << 24) | (colour & 0x00FFFFFF);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * A box mean of the given radius along lines of length n, count lines, whose items lie step
     * apart (1 along rows, the width along columns).
     */
    private static void boxBlur(int[] data, int n, int count, int radius, int step) {
        // Rows start n items apart, and columns start one item apart.
        int lineStep = step == 1 ? n : 1;
        int[] line = new int[n];
        // Each line is copied out first, because data is overwritten in place while the window
        // still needs the old values.
        for (int l = 0; l < count; l++) {
            int start = l * lineStep;
            for (int i = 0; i < n; i++) {
                line[i] = data[start + i * step];
            }
            long sum = 0;
            for (int i = -radius; i <= radius; i++) {
                // Positions past either end repeat the end item, so edges are not darkened by
                // zeros.
                sum += line[Math.max(0, Math.min(n - 1, i))];
            }
            for (int i = 0; i < n; i++) {
                // Integer division truncates the mean.
                data[start + i * step] = (int) (sum / (2 * radius + 1));
                // Slides the window by adding the item entering at i+radius+1 and dropping the one
                // at i-radius, so each line costs O(n) whatever the radius.
                sum += line[Math.min(n - 1, i + radius + 1)] - line[Math.max(0, i - radius)];
            }
        }
    }
}
