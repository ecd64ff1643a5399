/*
 * Previews the finished cut-out over a tiled backdrop before feathering; it only displays the
 * image and moves on.
 */
package background.remover.data;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

/** Shows the cut-out (globle.cutOutBitmap) over the checkerboard; Next opens FeatherActivity. */
public class ImageEraser extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_eraser);
        // The backdrop is built at the cut-out's exact pixel size, with one tile repeated from the
        // top-left corner.
        Bitmap cutOut = globle.cutOutBitmap;
        ((ImageView) findViewById(R.id.tbg_img)).setImageBitmap(
                ImageUtils.getTiledBitmap(this, R.drawable.tbg1, cutOut.getWidth(), cutOut.getHeight()));
        ((ImageView) findViewById(R.id.image)).setImageBitmap(cutOut);
        // FeatherActivity reads the cut-out from globle, so the intent carries nothing.
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ImageEraser.this, FeatherActivity.class));
            }
        });
    }
}
