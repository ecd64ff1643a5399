package background.remover.data;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * Moves the view it is set on with one finger, and scales it with two, turning it too once
 * rotation is enabled. Points are in the view's own coordinates, where a finger that the view
 * follows stays put, so each move is measured from where the gesture began.
 */
public class MultiTouchListener implements OnTouchListener {

    private boolean isRotateEnabled = false;
    private float downX, downY, downSpan;
    private Vector2D downVector;

    public MultiTouchListener enableRotation(boolean enable) {
        isRotateEnabled = enable;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                downVector = fingers(event);
                downSpan = downVector.length();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger that stays drags on from where it is
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                downX = event.getX(stays);
                downY = event.getY(stays);
                downVector = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1 && downVector != null) {
                    Vector2D current = fingers(event);
                    if (downSpan > 0) {
                        float scale = view.getScaleX() * current.length() / downSpan;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    if (isRotateEnabled) {
                        view.setRotation(view.getRotation()
                                + Vector2D.getAngle(new Vector2D(downVector.x, downVector.y), current));
                    }
                } else if (event.getPointerCount() == 1) {
                    float[] delta = {event.getX() - downX, event.getY() - downY};
                    view.getMatrix().mapVectors(delta);
                    view.setTranslationX(view.getTranslationX() + delta[0]);
                    view.setTranslationY(view.getTranslationY() + delta[1]);
                }
                break;
        }
        return true;
    }

    private static Vector2D fingers(MotionEvent event) {
        return new Vector2D(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    public interface TouchCallbackListener {
        void onTouchUpCallback(View v);

        void onTouchCallback(View v);
    }
}
