/*
 * Packs one deferred UI step into a Runnable. The mode picks between retrying the video height on
 * MainActivity and changing a view's width, and arg holds either the retry count or the new width.
 */
package app.player

import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import com.telrinix.pro.MainActivity

// Mode 0 retries the video height on the activity; any other mode sets the target view's width.
class UiTask(
    private val target: KeyEvent.Callback,
    private val arg: Int,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                val activity = target as MainActivity
                val retryCount = arg
                // The retry continues only while fullscreenLive is set, with the count raised by
                // one, so arg 2 calls retryVideoHeight(3).
                if (activity.fullscreenLive) {
                    activity.retryVideoHeight(retryCount + 1)
                }
            }
            else -> {
                val view = target as View
                // This assumes the view's parent is a FrameLayout. Assigning layoutParams back and
                // then requesting layout applies the new width.
                val layoutParams = view.layoutParams as FrameLayout.LayoutParams
                layoutParams.width = arg
                view.layoutParams = layoutParams
                view.requestLayout()
            }
        }
    }
}
