/*
 * Shows a dialog for picking a track from the shared ExoPlayer: action 0 lists subtitle options,
 * and any other action lists audio options. The chosen index goes to TrackSelectionListener
 * together with the option list and the player's DefaultTrackSelector. Nothing happens when there
 * is no player or its selector is not a DefaultTrackSelector. A short toast is shown instead of
 * the dialog when the list has one entry or fewer.
 */
package app.player;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.telrinix.pro.MainActivity;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;


import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

/** Opens the subtitle (action 0) or audio track picker. */
public final class TrackMenuClickListener implements View.OnClickListener {
    /**
     * 0 picks the subtitle menu; every other value picks the audio menu.
     */
    private final int action;
    private final MainActivity activity;

    public TrackMenuClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    ExoPlayer exo = SharedPlayer.player;
                    DefaultTrackSelector selector = exo != null && exo.getTrackSelector() instanceof DefaultTrackSelector ? (DefaultTrackSelector) exo.getTrackSelector() : null;
                    if (selector == null)
                        return;
                    // Subtitles use the arguments 3 and true, against 1 and false in the audio
                    // branch. A list of one entry or fewer counts as nothing to choose, so the
                    // dialog opens only with two or more options.
                    ArrayList<TrackOption> options = MainActivity.buildTrackOptions(exo, 3, true);
                    if (options.size() <= 1) {
                        Toast.makeText(activity, "No subtitles available", 0).show();
                    } else {
                        // Labels keep the order of the options, so the index the dialog reports
                        // points to the matching option in the list given to
                        // TrackSelectionListener.
                        ArrayList<String> labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(options, 10));
                        for (TrackOption option : options) {
                            labels.add(option.label);
                        }
                        new AlertDialog.Builder(activity).setTitle("Subtitles").setItems(labels.toArray(new String[0]), new TrackSelectionListener(options, selector, activity, 0)).show();
                    }
                }
                break;
            default:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    ExoPlayer exo = SharedPlayer.player;
                    DefaultTrackSelector selector = exo != null && exo.getTrackSelector() instanceof DefaultTrackSelector ? (DefaultTrackSelector) exo.getTrackSelector() : null;
                    if (selector == null)
                        return;
                    // Apart from the arguments 1 and false, the toast text, the title and mode 1
                    // for TrackSelectionListener, this branch matches the subtitle branch.
                    ArrayList<TrackOption> options = MainActivity.buildTrackOptions(exo, 1, false);
                    if (options.size() <= 1) {
                        Toast.makeText(activity, "No extra audio tracks", 0).show();
                    } else {
                        ArrayList<String> labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(options, 10));
                        for (TrackOption option : options) {
                            labels.add(option.label);
                        }
                        new AlertDialog.Builder(activity).setTitle("Audio").setItems(labels.toArray(new String[0]), new TrackSelectionListener(options, selector, activity, 1)).show();
                    }
                }
        }
    }
}
