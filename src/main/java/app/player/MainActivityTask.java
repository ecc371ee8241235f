/*
 * Carries out one MainActivity action, picked by action, with a single string argument, when run.
 * The cases draw the channel or category strip from quoted JSON, show a message in the WebView,
 * load or resume a stream on the player held in SharedPlayer.player, handle buffering and
 * reconnect callbacks, switch to a fallback URL and set the quality label. Cases 4 to 7 share
 * state through the activity's currentStreamUrl. The cases that start a stream set it, and the
 * callback cases act only when their url still equals it.
 */
package app.player;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.telrinix.pro.MainActivity;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MainActivityTask implements Runnable {
   // selects which of the tasks below run() performs
   public final int action;
   /**
    * The activity that every case reads or changes; each case checks it first and throws if it is
    * null.
    */
   public final MainActivity activity;
   /**
    * The argument for the chosen case: quoted JSON, a message, a stream URL or label text.
    */
   public final String value;

   public MainActivityTask(int action, MainActivity activity, String value) {
      this.action = action;
      this.activity = activity;
      this.value = value;
   }

   @Override
   public final void run() {
      WeakReference reference;
      switch (this.action) {
         case 0:
            reference = MainActivity.currentActivity;
            Intrinsics.checkNotNullParameter(this.activity, "this$0");
            // When unquoteJson returns null the case breaks out and nothing is drawn; cases 0 and
            // 3 behave the same way.
            String json = this.value;
            json = MainActivity.unquoteJson(json);
            if (json != null) {
               MainActivity owner = this.activity;
               owner.renderChannelStrip(json);
               return;
            }
            break;
         case 1:
            reference = MainActivity.currentActivity;
            Intrinsics.checkNotNullParameter(this.activity, "this$0");
            json = MainActivity.unquoteJson(this.value);
            if (json != null) {
               MainActivity screen = this.activity;

               // Malformed JSON ends the task without a trace, leaving categories, categoryMode
               // and categoryIndex as they were.
               JSONObject state;
               try {
                  state = new JSONObject(json);
               } catch (Exception e) {
                  return;
               }

               // A missing or non-array categories key becomes an empty array, which leads to the
               // plain channel strip below.
               JSONArray parsed = state.optJSONArray("categories");
               JSONArray categories = parsed;
               if (parsed == null) {
                  categories = new JSONArray();
               }

               screen.categories = categories;
               int count = categories.length();
               boolean empty;
               if (count > 0) {
                  empty = false;
               } else {
                  empty = true;
               }

               // With no categories the strip is shown in channel mode, and categoryIndex keeps
               // its old value.
               if (empty) {
                  screen.categoryMode = false;
                  screen.showFullscreenStrip(screen.channelIndex);
                  return;
               }

               // selectedIndex is clamped into the valid range, so with 3 categories a value of 7
               // becomes 2 and -1 becomes 0; a missing key gives 0.
               screen.categoryIndex = kotlin.ranges.RangesKt.coerceIn(state.optInt("selectedIndex", 0), 0, count - 1);
               screen.categoryMode = true;
               screen.showFullscreenStrip(screen.channelIndex);
               return;
            }
            break;
         case 2:
            reference = MainActivity.currentActivity;
            Intrinsics.checkNotNullParameter(this.activity, "$this_run");
            WebView webView = this.activity.getWebView();
            StringBuilder script = new StringBuilder();
            // The message goes through escapeJs before it is placed inside the single-quoted JS
            // string; the typeof check and the empty catch keep a page without showGlobalMessage
            // from raising an error.
            script.append("\n                            try {\n                                if (typeof showGlobalMessage === 'function') {\n                                    showGlobalMessage('");
            script.append(MainActivity.escapeJs(this.value));
            script.append("');\n                                }\n                            } catch(e){}\n                            ");
            // trimIndent strips the common leading whitespace of the script, and no result
            // callback is registered.
            webView.evaluateJavascript(StringsKt.trimIndent(script.toString()), null);
            return;
         case 3:
            reference = MainActivity.currentActivity;
            Intrinsics.checkNotNullParameter(this.activity, "this$0");
            json = MainActivity.unquoteJson(this.value);
            if (json != null) {
               MainActivity host = this.activity;
               host.renderChannelStrip(json);
               return;
            }
            break;
         case 4:
            reference = MainActivity.currentActivity;
            Intrinsics.checkNotNullParameter(this.activity, "this$0");

            try {
               // The shared player is created and attached to the view only when none exists yet;
               // the view settings below apply only at that point, and a failure while setting
               // them is ignored so that playback still starts.
               this.activity.ensurePlayerView();
               if (SharedPlayer.player == null) {
                  SharedPlayer.player = this.activity.getOrCreatePlayer();
                  StyledPlayerView view = this.activity.playerView;
                  if (view != null) {
                     view.setPlayer(SharedPlayer.player);
                  }

                  try {
                     view = this.activity.playerView;
                     if (view != null) {
                        view.setKeepContentOnPlayerReset(false);
                     }

                     view = this.activity.playerView;
                     if (view != null) {
                        view.setShutterBackgroundColor(-16777216);
                     }
                  } catch (Exception ignored) {
                  }
               }

               this.activity.hideFocusButtons();
               ExoPlayer player = SharedPlayer.player;
               if (player != null) {
                  MainActivity main = this.activity;
                  String url = this.value;
                  String currentUri = null;
                  // The URI of the item already loaded is compared with the requested url; a null
                  // anywhere along the chain makes them unequal unless url is null too.
                  MediaItem item = player.getCurrentMediaItem();
                  if (item != null) {
                     MediaItem.LocalConfiguration configuration = item.localConfiguration;
                     if (configuration != null) {
                        Uri uri = configuration.uri;
                        if (uri != null) {
                           currentUri = uri.toString();
                        }
                     }
                  }

                  boolean sameItem = Intrinsics.areEqual(currentUri, url);

                  // The previous listener is removed before the new one is added, so repeated runs
                  // do not stack listeners from this path; the new listener is bound to this url.
                  Player.Listener listener = main.playerListener;
                  if (listener != null) {
                     player.removeListener(listener);
                  }

                  main.playerListener = new MiniPlayerListener(main, url);
                  player.addListener(main.playerListener);
                  // currentStreamUrl is set before playback starts, so the callbacks in cases 5
                  // and 6 compare against this url.
                  main.currentStreamUrl = url;
                  main.startLiveChannel(url);
                  // A different item is fully replaced: stop and clear drop the old stream, then
                  // the new source is prepared and played at full volume. This source is built
                  // with a browser-like user agent and true as the last argument. The same item is
                  // only resumed, without rebuilding its source.
                  if (!sameItem) {
                     BaseMediaSource source = MainActivity.buildMediaSource(url, main.buildDataSourceFactory(url, "Mozilla/5.0 TelriNixPro/Android", true));
                     player.stop();
                     player.clearMediaItems();
                     player.setMediaSource(source);
                     player.prepare();
                     player.setPlayWhenReady(true);
                     player.setVolume(1.0F);
                  } else {
                     player.setPlayWhenReady(true);
                  }

                  StyledPlayerView surface = main.playerView;
                  if (surface != null) {
                     surface.setVisibility(0);
                  }
               }
            } catch (Exception e) {
               // Any exception during setup is logged under the FLY tag and not rethrown.
               Log.e("FLY", "MINI EXO ERROR", e);
            }

            return;
         case 5:
            reference = MainActivity.currentActivity;
            Intrinsics.checkNotNullParameter(this.activity, "this$0");
            Intrinsics.checkNotNullParameter(this.value, "$url");
            // The reconnecting flag is cleared only while this url is still the current stream, so
            // a late callback for an older stream has no effect.
            if (Intrinsics.areEqual(this.activity.currentStreamUrl, this.value)) {
               this.activity.reconnecting = false;
            }
            break;
         case 6:
            reference = MainActivity.currentActivity;
            Intrinsics.checkNotNullParameter(this.activity, "this$0");
            Intrinsics.checkNotNullParameter(this.value, "$url");

            ExoPlayer current = SharedPlayer.player;
            // Reconnects only if this url is still current and the player is either buffering
            // (state 2) or meant to play but not playing, that is, still stalled when the timeout
            // fires.
            if (current != null && Intrinsics.areEqual(this.activity.currentStreamUrl, this.value)
                  && (current.getPlaybackState() == 2 || current.getPlayWhenReady() && !current.isPlaying())) {
               this.activity.reconnectLive(this.value, "buffer timeout");
            }

            return;
         case 7:
            Intrinsics.checkNotNullParameter(this.activity, "this$0");
            Intrinsics.checkNotNullParameter(this.value, "$fallbackUrl");

            // Unlike case 4, the fallback source uses another user agent and false as the last
            // argument, and this case neither swaps the listener nor shows the view.
            try {
               reference = MainActivity.currentActivity;
               ExoPlayer fallbackPlayer = SharedPlayer.player;
               // Without a player there is nothing to switch, and currentStreamUrl stays
               // unchanged.
               if (fallbackPlayer != null) {
                  MainActivity target = this.activity;
                  String fallbackUrl = this.value;
                  BaseMediaSource fallbackSource = MainActivity.buildMediaSource(fallbackUrl, target.buildDataSourceFactory(fallbackUrl, "TelriNixPro/Android", false));

                  fallbackPlayer.stop();
                  fallbackPlayer.clearMediaItems();
                  fallbackPlayer.setMediaSource(fallbackSource);
                  fallbackPlayer.prepare();
                  fallbackPlayer.setPlayWhenReady(true);
                  // currentStreamUrl moves to the fallback url, so cases 5 and 6 then ignore
                  // callbacks bound to the old url.
                  target.currentStreamUrl = fallbackUrl;
                  target.startLiveChannel(fallbackUrl);
               }
            } catch (Exception e) {
               Log.e("FLY", "Fallback failed", e);
            }

            return;
         // Case 8 and the default both write value into the quality label, and they skip the
         // update when the label view is null.
         case 8:
            Intrinsics.checkNotNullParameter(this.activity, "this$0");
            Intrinsics.checkNotNullParameter(this.value, "$res");
            TextView quality = this.activity.qualityView;
            if (quality != null) {
               quality.setText(this.value);
            }
            break;
         default:
            Intrinsics.checkNotNullParameter(this.activity, "this$0");
            Intrinsics.checkNotNullParameter(this.value, "$text");
            TextView label = this.activity.qualityView;
            if (label != null) {
               label.setText(this.value);
            }
      }

   }
}
