/*
 * Starts the gallery picker and, once an image comes back, opens EraserActivity with its Uri.
 */
package background.remover.data;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Chooses a photo from the gallery and hands it to EraserActivity, through globle.pickedImageUri and
 * as the intent's data.
 */
public class AppFirstActivity extends AppCompatActivity {

    /**
     * Request code that ties the picker's result to this screen's startActivityForResult call.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_first);
        findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_PICK);
                // Any image MIME type is accepted.
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a Uri are ignored, and the user
        // stays on this screen.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            globle.pickedImageUri = data.getData();
            Intent intent = new Intent(this, EraserActivity.class);
            intent.setData(data.getData());
            startActivity(intent);
        }
    }
}
