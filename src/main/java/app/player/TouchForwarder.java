/*
 * Feeds every touch on a view into a GestureDetector and consumes the touch, so the view's own
 * touch handling never runs.
 */
package app.player;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class TouchForwarder implements android.view.View.OnTouchListener {

    public final GestureDetector gestureDetector;

    public TouchForwarder(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
