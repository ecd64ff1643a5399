/*
 * PointF with in-place normalization and a signed angle in degrees from one vector to another.
 */
package background.remover.data;

import android.graphics.PointF;

public class Vector2D extends PointF {

    public Vector2D(float x, float y) {
        super(x, y);
    }

    /**
     * Normalizes both arguments in place; for example, (1,0) to (0,1) gives 90.
     */
    public static float getAngle(Vector2D vector1, Vector2D vector2) {
        vector1.normalize();
        vector2.normalize();
        return (float) ((Math.atan2(vector2.y, vector2.x) - Math
                .atan2(vector1.y, vector1.x)) * (180 / Math.PI));
    }

    public void normalize() {
        float vecLength = (float) Math.sqrt(x * x + y * y);
        x = x / vecLength;
        y = y / vecLength;
    }

}
