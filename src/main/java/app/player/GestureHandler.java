/*
 * Turns touch gestures into key presses or player actions, with mode choosing both the target
 * screen and which callbacks act. Mode 1 converts taps, double taps and accumulated scroll
 * distance on MainActivity into D-pad and Back presses through sendKeyPress. Mode 0 injects an
 * Enter keydown into the web page on double tap. Mode 2 opens PlayerActivityExo's overlay on an
 * upward swipe and turns horizontal flings into left/right key events. Accumulators on the target
 * are reset in onDown and grown in onScroll, so each gesture starts from zero. Callbacks a mode
 * does not handle fall through to the superclass.
 */
package app.player;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.telrinix.pro.MainActivity;
import com.telrinix.pro.PlayerActivityExo;

import androidx.appcompat.app.AppCompatActivity;

// Gesture listener shared by several screens: modes 0 and 1 drive MainActivity, mode 2 drives PlayerActivityExo.
public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    public final int mode;
    /**
     * target must be a MainActivity for modes 0 and 1 and a PlayerActivityExo for mode 2; the
     * casts below throw ClassCastException otherwise.
     */
    public final AppCompatActivity target;

    public GestureHandler(AppCompatActivity target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        switch (mode) {
            case 1: {
                MainActivity activity = (MainActivity) target;
                if (activity.stripVisible) {
                    // Delegate focused click to the strip
                    MainActivity.sendKeyPress(activity, KeyEvent.KEYCODE_DPAD_CENTER);
                }
                // The tap is consumed in mode 1 even when the strip is hidden and no key is sent.
                return true;
            }
            default:
                return super.onSingleTapConfirmed(e);
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        switch (mode) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                // The flag is set before the script runs, so it is already true when the injected
                // keydown reaches the page.
                activity.doubleTapEnterSent = true;
                // keyCode and which are both 13 and bubbles is true, so listeners on document or
                // its ancestors see an Enter press.
                activity.getWebView().evaluateJavascript(
                        "document.dispatchEvent(new KeyboardEvent('keydown',{keyCode:13,which:13,key:'Enter',bubbles:true}));",
                        null);
                return true;
            }
            case 1:
                // In mode 1 a double tap acts as Back instead of Enter.
                MainActivity.sendKeyPress((MainActivity) target, KeyEvent.KEYCODE_BACK);
                return true;
            default:
                return super.onDoubleTap(e);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        switch (mode) {
            case 1: {
                MainActivity activity = (MainActivity) target;
                // In mode 1 scrollSumX/Y are scroll accumulators, zeroed on every touch down.
                activity.scrollSumX = 0f;
                activity.scrollSumY = 0f;
                return true;
            }
            case 2: {
                PlayerActivityExo player = (PlayerActivityExo) target;
                // Mode 2 resets its swipe state on each touch down but returns false, leaving the
                // down event otherwise unhandled.
                player.swipeUpDistance = 0f;
                player.swipeUpHandled = false;
                return false;
            }
            default:
                return super.onDown(e);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        switch (mode) {
            case 2: {
                boolean handled = false;
                // With no start event the fling cannot be measured, so it is reported as not
                // handled.
                if (e1 != null) {
                    float dx = e2.getX() - e1.getX();
                    float dy = e2.getY() - e1.getY();
                    PlayerActivityExo player = (PlayerActivityExo) target;
                    // Screen y grows downward, so a negative dy with vertical dominance is an
                    // upward fling; it only opens the overlay when the player allows it and it is
                    // not already shown.
                    if (Math.abs(dy) > Math.abs(dx) && dy < 0f) {
                        if (player.canOpenOverlay() && !player.overlayShown) {
                            player.showOverlay(true);
                        }
                    } else if (Math.abs(dx) >= Math.abs(dy)) {
                        int keyCode;
                        if (dx < 0f) {
                            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                        } else {
                            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                        }
                        if (player.controlsVisible) {
                            // Each fling sends a full down/up pair, so the player sees one
                            // complete key press.
                            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
                        } else {
                            // Without visible controls two flings in the same direction within 900 ms are needed
                            long now = SystemClock.uptimeMillis();
                            // For example, a right fling at 1000 ms stores DPAD_RIGHT. A second
                            // right fling at 1500 ms is 500 ms later, so it sends the key. A left
                            // fling instead would only replace the stored code.
                            if (keyCode == player.lastSeekKeyCode && now - player.lastSeekKeyTime < 900L) {
                                player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                                player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
                                // Clearing the stored key means a third fling starts a new pair
                                // rather than seeking again.
                                player.lastSeekKeyCode = 0;
                                player.lastSeekKeyTime = 0L;
                            } else {
                                player.lastSeekKeyCode = keyCode;
                                player.lastSeekKeyTime = now;
                            }
                        }
                    } else {
                        // What is left is a downward-dominant fling, sent as one DPAD_DOWN press.
                        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
                        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
                    }
                    // Any fling with a start event is reported as handled, even an upward one that
                    // opened nothing.
                    handled = true;
                }
                return handled;
            }
            default:
                return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        switch (mode) {
            case 1: {
                MainActivity activity = (MainActivity) target;
                // GestureDetector reports distance as previous minus current position, so these
                // sums grow positive when the finger moves left or up.
                activity.scrollSumX += distanceX;
                activity.scrollSumY += distanceY;

                // The horizontal step is 70 px while the strip is visible and 320 px otherwise;
                // vertical steps are always 70 px.
                float threshold = activity.stripVisible ? 70f : 320f;
                int throttle = 0;

                // Only the dominant axis emits keys in a callback, and the other sum keeps its
                // value for later.
                if (Math.abs(activity.scrollSumX) >= Math.abs(activity.scrollSumY)) {
                    // Horizontal: step focus left/right once per threshold
                    while (activity.scrollSumX >= threshold && throttle < 40) {
                        // For example, with the strip visible and scrollSumX at 150, two DPAD_LEFT
                        // presses are sent and 10 px carries over to the next scroll event.
                        MainActivity.sendKeyPress(activity, KeyEvent.KEYCODE_DPAD_LEFT);
                        activity.scrollSumX -= threshold;
                        // throttle is shared by both loops, so a single scroll callback sends at
                        // most 40 key presses.
                        throttle++;
                    }
                    while (activity.scrollSumX <= -threshold && throttle < 40) {
                        MainActivity.sendKeyPress(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
                        activity.scrollSumX += threshold;
                        throttle++;
                    }
                } else {
                    // Vertical: step focus up/down every 70 px
                    while (activity.scrollSumY >= 70f && throttle < 40) {
                        MainActivity.sendKeyPress(activity, KeyEvent.KEYCODE_DPAD_UP);
                        activity.scrollSumY -= 70f;
                        throttle++;
                    }
                    while (activity.scrollSumY <= -70f && throttle < 40) {
                        MainActivity.sendKeyPress(activity, KeyEvent.KEYCODE_DPAD_DOWN);
                        activity.scrollSumY += 70f;
                        throttle++;
                    }
                }
                return true;
            }
            case 2: {
                PlayerActivityExo player = (PlayerActivityExo) target;
                boolean handled = false;
                if (!player.swipeUpHandled) {
                    if (Math.abs(distanceY) > Math.abs(distanceX)) {
                        // Only vertical-dominant steps add to swipeUpDistance, and upward finger
                        // movement makes it grow positive.
                        player.swipeUpDistance += distanceY;
                    }
                    // Past 130 px swipeUpHandled is set whether or not the overlay opened, so one
                    // gesture triggers at most one attempt until the next onDown.
                    if (player.swipeUpDistance > 130f) {
                        if (player.canOpenOverlay() && !player.overlayShown) {
                            player.showOverlay(true);
                            player.swipeUpHandled = true;
                            handled = true;
                        } else {
                            player.swipeUpHandled = true;
                        }
                    }
                }
                // The scroll counts as handled only in the step that actually opened the overlay.
                return handled;
            }
            default:
                return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
