/*
 * Handles a click in a track choice dialog by applying the picked TrackOption to a
 * DefaultTrackSelector and then hiding the activity's focus buttons. The which index points
 * straight into options, so the list must follow the dialog's item order, and an index out of
 * range throws. Each click starts from the selector's current parameters via buildUponParameters
 * and writes them back with setParameters, so other settings are kept.
 */
package app.player;

import android.content.DialogInterface;

import com.telrinix.pro.MainActivity;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class TrackSelectionListener implements DialogInterface.OnClickListener {
   // 0 selects a text track, anything else an audio track
   public final int action;
   public final MainActivity activity;
   public final DefaultTrackSelector selector;
   /**
    * Options in dialog order; an entry with a null group stands for choosing no specific track.
    */
   public final ArrayList options;

   public TrackSelectionListener(ArrayList options, DefaultTrackSelector selector, MainActivity activity, int action) {
      this.action = action;
      this.activity = activity;
      this.selector = selector;
      this.options = options;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      WeakReference reference;
      switch (this.action) {
         case 0:
            reference = MainActivity.currentActivity;
            Intrinsics.checkNotNullParameter(this.activity, "this$0");
            ArrayList list = this.options;
            DefaultTrackSelector textSelector = this.selector;
            TrackOption textOption = (TrackOption) list.get(which);
            DefaultTrackSelector.Parameters.Builder textBuilder = textSelector.buildUponParameters();
            Intrinsics.checkNotNullExpressionValue(textBuilder, "buildUponParameters(...)");
            // Track type 3 is text: a null group clears text overrides and disables text tracks,
            // and otherwise text is enabled again and overridden to the chosen track of that
            // group.
            if (textOption.group == null) {
               textBuilder.clearOverridesOfType(3).setTrackTypeDisabled(3, true);
            } else {
               textBuilder.setTrackTypeDisabled(3, false).setOverrideForType(new TrackSelectionOverride(textOption.group.getMediaTrackGroup(), textOption.trackIndex));
            }

            textSelector.setParameters(textBuilder);
            this.activity.hideFocusButtons();
            break;
         default:
            reference = MainActivity.currentActivity;
            Intrinsics.checkNotNullParameter(this.activity, "this$0");
            list = this.options;
            DefaultTrackSelector audioSelector = this.selector;
            TrackOption audioOption = (TrackOption) list.get(which);
            DefaultTrackSelector.Parameters.Builder audioBuilder = audioSelector.buildUponParameters();
            Intrinsics.checkNotNullExpressionValue(audioBuilder, "buildUponParameters(...)");
            // For audio (type 1) a null group clears the overrides but keeps audio enabled,
            // leaving the selector to pick its own audio track.
            if (audioOption.group == null) {
               audioBuilder.clearOverridesOfType(1).setTrackTypeDisabled(1, false);
            } else {
               audioBuilder.setTrackTypeDisabled(1, false).setOverrideForType(new TrackSelectionOverride(audioOption.group.getMediaTrackGroup(), audioOption.trackIndex));
            }

            audioSelector.setParameters(audioBuilder);
            this.activity.hideFocusButtons();
      }

   }
}
