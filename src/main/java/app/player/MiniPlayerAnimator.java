package app.player;

import android.util.Log;

import com.telrinix.pro.MainActivity;
import com.google.android.exoplayer2.ui.StyledPlayerView;

// Runnable posted to the mini player view: mode 0 shrinks it, any other mode restores its full size.
public final class MiniPlayerAnimator implements Runnable {

    public final int mode;
    public final StyledPlayerView playerView;
    public final MainActivity activity;

    public MiniPlayerAnimator(StyledPlayerView view, MainActivity activity, int mode) {
        this.mode = mode;
        this.playerView = view;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Mode 0 shrinks and every other value restores. Exceptions are only logged, so a failure
        // can leave the view partly updated.
        switch (mode) {
            case 0:
                try {
                    playerView.setPivotY(0f);                           // pin top
                    playerView.setPivotX(playerView.getWidth() / 2f);  // CENTER horizontally

                    playerView.setScaleX(0.76f);  // width 76%
                    playerView.setScaleY(1.00f);  // height natural

                    // Account for the center pivot so it lands where the user dropped it
                    float w = (float) playerView.getWidth();
                    // 0.12 is half of the 24% of width that the 0.76 scale removes, and the center
                    // pivot moves the visible left edge right by it. For example, a width of
                    // 1000 px gives an offset of 120 px to the left.
                    float centeredX = activity.savedX - w * 0.12f;
                    playerView.setX(centeredX);
                    playerView.setY(activity.savedY);
                } catch (Exception e) {
                    Log.e("FLY", "shrinkMiniPlayer inner error", e);
                }
                return;
            default:
                try {
                    // The scale is reset before the pivot is recentred. The position is taken
                    // straight from savedX/savedY, without the shrink offset.
                    playerView.setScaleX(1f);
                    playerView.setScaleY(1f);
                    playerView.setPivotX(playerView.getWidth() / 2f);
                    playerView.setPivotY(playerView.getHeight() / 2f);
                    playerView.setX(activity.savedX);
                    playerView.setY(activity.savedY);
                } catch (Exception e) {
                    Log.e("FLY", "restoreMiniPlayer inner error", e);
                }
                return;
        }
    }
}
