package background.remover.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * The magnifier laid over the canvas: while a finger edits, it shows in a circle in the top left
 * corner the image around the brush point, enlarged over EraserActivity.bgCircleBit, with the
 * brush point marked.
 */
public class ShaderView extends View {

    private static final float ZOOM = 2f;
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private Bitmap image;
    private float pointX, pointY, brushRadius;

    public ShaderView(Context context) {
        super(context);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setColor(Color.RED);
        markPaint.setStrokeWidth(2);
        setVisibility(INVISIBLE);
    }

    /** Shows the image around (x, y), a point of the image, with a brush of the given radius. */
    public void show(Bitmap image, float x, float y, float radius) {
        if (this.image != image) {
            this.image = image;
            imagePaint.setShader(new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        pointX = x;
        pointY = y;
        brushRadius = radius;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap circle = EraserActivity.bgCircleBit;
        if (image == null || circle == null) {
            return;
        }
        float r = circle.getWidth() / 2f;
        canvas.drawBitmap(circle, 0, 0, null);
        matrix.setScale(ZOOM, ZOOM);
        matrix.postTranslate(r - pointX * ZOOM, r - pointY * ZOOM);
        imagePaint.getShader().setLocalMatrix(matrix);
        canvas.drawCircle(r, r, r, imagePaint);
        canvas.drawCircle(r, r, Math.max(2, brushRadius * ZOOM), markPaint);
    }
}
