/*
 * Composites the feathered cut-out over stock backgrounds. The spinner picks a category, its
 * drawables fill a horizontal strip, and tapping one redraws the preview. Each background is
 * stretched to the cut-out's exact size and blended pixel by pixel. The latest blend is kept in
 * result, so Save writes that image with a watermark and passes its path on to ShareActivity.
 */
package background.remover.data;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;

/**
 * Puts the feathered cut-out (FeatherActivity.bitmap) over a background chosen by category.
 */
public class AddBackgroundActivity extends AppCompatActivity {

    /**
     * Public and static, so it outlives this activity; it is assigned result each time Save is
     * pressed, even if saving then fails.
     */
    public static Bitmap resultBitmap;
    /**
     * Indexed directly by the spinner position, so its nine rows must follow the order of the
     * entries in R.array.categories.
     */
    private static final Integer[][] CATEGORIES = {globle.mNature, globle.mAnimals, globle.mTemples,
            globle.mSunsets, globle.mOcean, globle.mWaterfall, globle.mSpace, globle.mRoad, globle.mRandom};
    private ImageView image;
    private RecyclerView recycler;
    /**
     * The latest composite; applyBackground sets it and the save button reads it.
     */
    private Bitmap result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_background);
        image = findViewById(R.id.image);
        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        Spinner spinner = findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> categories = ArrayAdapter.createFromResource(this, R.array.categories,
                android.R.layout.simple_spinner_item);
        categories.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(categories);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showCategory(CATEGORIES[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Fills the strip and the preview before any tap, so result is set before Save can be
        // pressed.
        showCategory(globle.mNature);
        applyBackground(globle.mNature[0]);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultBitmap = result;
                try {
                    Intent intent = new Intent(AddBackgroundActivity.this, ShareActivity.class);
                    // saveWithWatermark writes the file first; if it throws, ShareActivity is not
                    // started and the toast below reports the failure.
                    intent.putExtra("path", ImageUtils.saveWithWatermark(AddBackgroundActivity.this, result));
                    intent.putExtra("fromAddBackground", true);
                    startActivity(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(AddBackgroundActivity.this, R.string.error_on_save, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showCategory(Integer[] backgrounds) {
        // RecyclerResAdapter takes an int array, so the boxed ids are unboxed one by one.
        int[] ids = new int[backgrounds.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = backgrounds[i];
        }
        RecyclerResAdapter adapter = new RecyclerResAdapter(this, ids, false);
        // Each tap hands back a drawable id, and the preview is rebuilt from that background.
        adapter.setListner(new RecyclerResAdapter.OnItemClickListener() {
            @Override
            public void onImageClick(int position, int res) {
                applyBackground(res);
            }
        });
        recycler.setAdapter(adapter);
    }

    /** Shows the cut-out over the drawable res, scaled to the cut-out's size. */
    private void applyBackground(int res) {
        Bitmap fg = FeatherActivity.bitmap;
        int w = fg.getWidth(), h = fg.getHeight();
        // The background is stretched to exactly w by h, ignoring its aspect ratio, so its pixels
        // line up one for one with the cut-out's; false skips filtering.
        Bitmap bg = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), res), w, h, false);
        int[] under = new int[w * h];
        bg.getPixels(under, 0, w, 0, 0, w, h);
        // drawOver blends by the cut-out's alpha: opaque pixels keep their colour and transparent
        // ones show the background. Example: alpha 128, red 0 over a background red of 255 gives
        // (0*128 + 255*127)/255 = 127.
        result = ImageUtils.drawOver(fg, under);
        image.setImageBitmap(result);
    }
}
