/*
 * Performs one MainActivity UI operation, chosen by the integer action code fixed at construction:
 * 27 numbered cases (0 to 26) plus a default branch. The operations open, reject and cancel PIN
 * entry, and show the fullscreen channel strip or hide the channel info. Others shrink, restore,
 * hide or show the mini player, or collapse fullscreen back to the mini player. The rest rebuild
 * or reload the WebView, or inject JavaScript that changes globals or localStorage on the page.
 * Branches share state through MainActivity fields such as pinRequested, pinBuffer, stripVisible
 * and fullscreenLive. Some chain: case 11 posts case 16 after 180 ms, and case 18 runs case 8.
 */
package app.player;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telrinix.pro.MainActivity;
import com.telrinix.pro.PlayerActivityExo;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import pairs.Header;
import collections.HeaderMaps;
import text.StringChecks;
import startup.UiTask;

import kotlin.text.StringsKt;

import java.lang.ref.WeakReference;

/** Runs one of the MainActivity UI actions, picked by the action code. */
public final class MainActivityActionTask implements Runnable {
    /**
     * Selects the switch branch. Codes above 26 or below 0 all fall to the default branch, which
     * stores an HLS live player mode in the page.
     */
    private final int action;
    /**
     * Every branch reads or changes this activity's fields, views or WebView, and the reference is
     * held for the task's whole lifetime.
     */
    private final MainActivity activity;

    public MainActivityActionTask(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Every branch touches views or the WebView, so this task must run on the main thread, as
        // the runOnUiThread and handler posts in this class do.
        switch (action) {
            // Closes PIN entry: it clears the request flag and typed digits, hides the soft
            // keyboard, empties and unfocuses the input, and hides the wrong-PIN message and the
            // panel. Each view is null-checked, so this also works before the PIN views exist.
            case 0:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    activity.pinRequested = false;
                    activity.pinBuffer = "";
                    Object serviceObject = activity.getSystemService("input_method");
                    InputMethodManager imm = serviceObject instanceof InputMethodManager ? (InputMethodManager) serviceObject : null;
                    if (imm != null) {
                        View pinInputView = activity.pinInput;
                        // When pinInput is null, a null window token is passed here.
                        imm.hideSoftInputFromWindow(pinInputView != null ? pinInputView.getWindowToken() : null, 0);
                    }
                    TextView pinInputView = activity.pinInput;
                    if (pinInputView != null) {
                        pinInputView.setText("");
                    }
                    View pinInputRoot = activity.pinInput;
                    if (pinInputRoot != null) {
                        pinInputRoot.clearFocus();
                    }
                    View wrongView = activity.wrongPinView;
                    if (wrongView != null) {
                        wrongView.setVisibility(8);
                    }
                    View pinPanelView = activity.pinPanel;
                    if (pinPanelView != null) {
                        pinPanelView.setVisibility(8);
                    }
                }
                break;
            // Acts only if the strip is still showing when this runs. It shows the strip at
            // position 0 and then schedules the channel info to hide; if the strip was closed
            // meanwhile, nothing happens.
            case 1:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    if (activity.stripVisible) {
                        activity.showFullscreenStrip(0);
                        activity.scheduleChannelInfoHide();
                    }
                }
                break;
            // Same stripVisible guard as case 1, but shows the strip at the activity's current
            // channelIndex instead of 0 and schedules no hide.
            case 2:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    if (activity.stripVisible) {
                        activity.showFullscreenStrip(activity.channelIndex);
                    }
                }
                break;
            case 3:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    activity.hideChannelInfo();
                }
                break;
            case 4:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    if (activity.infoPanel != null)
                        activity.infoPanel.setVisibility(8);
                }
                break;
            case 5:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    activity.playSelectedStripIndex();
                }
                break;
            // The typed digits are copied before clearNumberInput resets them, so the copy is what
            // gets sent. Nothing is sent for blank input or outside fullscreen live mode. Example:
            // typed "12" in fullscreen live calls onAndroidChannelNumber(12).
            case 6:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    String typedChannel = activity.channelNumber;
                    activity.clearNumberInput();
                    if (!StringChecks.isBlank(typedChannel) && activity.fullscreenLive) {
                        WebView webView = activity.getWebView();
                        Integer channelNumber = StringsKt.toIntOrNull(typedChannel);
                        // A number that does not parse is sent as 0. The && guard skips
                        // the call when the page defines no onAndroidChannelNumber.
                        webView.evaluateJavascript(
                                "window.onAndroidChannelNumber && window.onAndroidChannelNumber(" + (channelNumber != null ? channelNumber.intValue() : 0) + ");",
                                null
                        );
                    }
                }
                break;
            // Detaches the player from the view. Any exception is swallowed, so this never
            // interrupts the caller.
            case 7:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    try {
                        if (activity.playerView != null)
                            activity.playerView.setPlayer(null);
                    } catch (Exception ignored) {
                    }
                }
                break;
            // Tells the page that live fullscreen has ended. It resets the fullscreen, playing,
            // view and focus globals, marks the preview active and clears the play-in-progress
            // flag. It then calls whichever refresh helpers the page defines and repeats the badge
            // update after 120 and 350 ms. Each helper is checked with typeof, so a page missing
            // one still runs the others. The script's own catch logs page errors to the console,
            // while the Java catch covers only failures of the evaluate call.
            case 8:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    try {
                        activity.getWebView().evaluateJavascript(
                                "try {\n" +
                                        "    window.isFullscreen = false;\n" +
                                        "    window.isVideoPlaying = true;\n" +
                                        "    if (typeof isVideoPlaying !== 'undefined') {\n" +
                                        "        isVideoPlaying = true;\n" +
                                        "    }\n" +
                                        "\n" +
                                        "    window.currentView = 'livetv';\n" +
                                        "    window.currentFocus = 'channels';\n" +
                                        "\n" +
                                        "    window.__ANDROID_PREVIEW_ACTIVE__ = true;\n" +
                                        "    window.__PLAY_IN_PROGRESS__ = false;\n" +
                                        "\n" +
                                        "    if (typeof currentFocusArea !== 'undefined') {\n" +
                                        "        currentFocusArea = 'channels';\n" +
                                        "    }\n" +
                                        "\n" +
                                        "    if (typeof syncAndroidLiveFullscreenReturnState === 'function') {\n" +
                                        "        syncAndroidLiveFullscreenReturnState();\n" +
                                        "    }\n" +
                                        "\n" +
                                        "    if (typeof highlightChannel === 'function') {\n" +
                                        "        highlightChannel(typeof selectedChannelIndex !== 'undefined' ? selectedChannelIndex : 0);\n" +
                                        "    }\n" +
                                        "\n" +
                                        "    if (typeof updatePlayingBadgeSticky === 'function') {\n" +
                                        "        updatePlayingBadgeSticky();\n" +
                                        "        setTimeout(updatePlayingBadgeSticky, 120);\n" +
                                        "        setTimeout(updatePlayingBadgeSticky, 350);\n" +
                                        "    }\n" +
                                        "\n" +
                                        "    if (typeof refreshFavoriteIcons === 'function') {\n" +
                                        "        refreshFavoriteIcons();\n" +
                                        "    }\n" +
                                        "} catch(e) {\n" +
                                        "    console.log('notifyJsExitedLiveFullscreen error', e);\n" +
                                        "}",
                                null
                        );
                    } catch (Exception e) {
                        Log.e("FLY", "notifyJsExitedLiveFullscreen error", e);
                    }
                }
                break;
            // The restore animation runs as MiniPlayerAnimator mode 1, posted to the view's queue,
            // and only when the view is attached (it has a parent). Case 14 does the same with
            // mode 0 for shrinking.
            case 9:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    try {
                        StyledPlayerView view = activity.playerView;
                        if (view != null && view.getParent() != null)
                            view.post(new MiniPlayerAnimator(view, activity, 1));
                    } catch (Exception e) {
                        Log.e("FLY", "restoreMiniPlayer error", e);
                    }
                }
                break;
            // INVISIBLE hides the player but keeps its layout space; case 15 makes it visible
            // again.
            case 10:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    try {
                        if (activity.playerView != null)
                            activity.playerView.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        Log.e("FLY", "hideMiniPreview error", e);
                    }
                }
                break;
            // Opens PIN entry. It creates the fullscreen overlay if needed, marks a PIN as
            // requested with an empty buffer, clears the input and error message, and raises the
            // overlay and panel above sibling views. The panel's alpha is forced to 1 and it is
            // made focusable so it can take key input.
            case 11:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    activity.ensureFullscreenOverlay();
                    activity.pinRequested = true;
                    activity.pinBuffer = "";
                    if (activity.pinInput != null)
                        activity.pinInput.setText("");
                    if (activity.wrongPinView != null)
                        activity.wrongPinView.setVisibility(8);
                    if (activity.overlay != null) {
                        activity.overlay.setVisibility(View.VISIBLE);
                        activity.overlay.bringToFront();
                    }
                    if (activity.pinPanel != null) {
                        activity.pinPanel.setVisibility(View.VISIBLE);
                        activity.pinPanel.setAlpha(1f);
                        activity.pinPanel.bringToFront();
                        activity.pinPanel.setFocusable(true);
                        activity.pinPanel.setFocusableInTouchMode(true);
                    }
                    if (activity.pinInput != null) {
                        activity.pinInput.requestFocus();
                        // Besides the immediate requestFocus, a UiTask with code 12 is posted to
                        // the input's message queue, so it runs after the work already queued
                        // there.
                        activity.pinInput.post(new UiTask(activity.pinInput, 12, activity));
                    }
                    // Case 16 repeats the focus request and UiTask 180 ms later through the
                    // activity handler; dropping this post removes that second attempt.
                    activity.handler.postDelayed(new MainActivityActionTask(activity, 16), 180L);
                }
                break;
            case 12:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    activity.hideFocusButtons();
                }
                break;
            // Handles a wrong PIN. It clears the digits but leaves pinRequested set, shows the
            // wrong-PIN message, raises the panel and refocuses the input. It then asks for the
            // soft keyboard with SHOW_IMPLICIT.
            case 13:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    activity.pinBuffer = "";
                    if (activity.pinInput != null)
                        activity.pinInput.setText("");
                    if (activity.wrongPinView != null)
                        activity.wrongPinView.setVisibility(0);
                    if (activity.pinPanel != null)
                        activity.pinPanel.bringToFront();
                    if (activity.pinInput != null) {
                        activity.pinInput.requestFocus();
                    }
                    Object service = activity.getSystemService("input_method");
                    InputMethodManager inputManager = service instanceof InputMethodManager ? (InputMethodManager) service : null;
                    if (inputManager != null) {
                        inputManager.showSoftInput(activity.pinInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                break;
            // Mirror of case 9 using MiniPlayerAnimator mode 0; errors are logged and not
            // rethrown.
            case 14:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    try {
                        StyledPlayerView view = activity.playerView;
                        if (view != null && view.getParent() != null)
                            view.post(new MiniPlayerAnimator(view, activity, 0));
                    } catch (Exception e) {
                        Log.e("FLY", "shrinkMiniPlayer error", e);
                    }
                }
                break;
            case 15:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    try {
                        if (activity.playerView != null)
                            activity.playerView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Log.e("FLY", "showMiniPreview error", e);
                    }
                }
                break;
            // Delayed follow-up posted by case 11. It does nothing if pinInput has become null by
            // the time it runs.
            case 16:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    if (activity.pinInput != null) {
                        activity.pinInput.requestFocus();
                        activity.pinInput.post(new UiTask(activity.pinInput, 12, activity));
                    }
                }
                break;
            case 17:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    if (activity.focusButtons != null)
                        activity.focusButtons.setVisibility(8);
                }
                break;
            // Collapse handling. While the PIN panel is visible, it cancels the PIN and goes back
            // to fullscreen live playback instead of collapsing. Otherwise, if a player view
            // exists, it leaves fullscreen live mode, clears typed digits and strip state, and
            // returns the player to its saved mini size and position. Any exception in this branch
            // is logged.
            case 18:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    try {
                        if (activity.isPinVisible()) {
                            activity.cancelPin();
                            activity.fullscreenLive = true;
                            activity.restoreFullscreenAfterResume();
                        } else {
                            StyledPlayerView videoView = activity.playerView;
                            if (videoView != null) {
                                activity.fullscreenLive = false;
                                activity.clearNumberInput();
                                activity.resetStripState();
                                // Size and position come from fields the activity saved earlier
                                // (miniWidth, miniHeight, savedX, savedY). Scale is set back to 1
                                // so no earlier scaled state carries over into the mini player.
                                ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(activity.miniWidth, activity.miniHeight);
                                videoView.setLayoutParams(params);
                                videoView.requestLayout();
                                videoView.setX(activity.savedX);
                                videoView.setY(activity.savedY);
                                videoView.setScaleX(1f);
                                videoView.setScaleY(1f);
                                activity.hideFocusButtons();
                                if (activity.overlay != null)
                                    activity.overlay.setVisibility(View.GONE);
                                // These two view calls each have their own catch, so a failure in
                                // one still lets the following steps, including the page
                                // notification, run.
                                try {
                                    videoView.setUseController(false);
                                } catch (Exception ignored) {
                                }
                                try {
                                    videoView.setVisibility(View.VISIBLE);
                                    videoView.bringToFront();
                                } catch (Exception ignored) {
                                }
                                // Runs case 8 to tell the page that live fullscreen ended. When
                                // already on the main thread, runOnUiThread runs it at once, after
                                // the view changes above.
                                activity.runOnUiThread(new MainActivityActionTask(activity, 8));
                            }
                        }
                    } catch (Exception e) {
                        Log.e("FLY", "collapse error", e);
                    }
                }
                break;
            case 19:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    activity.restoreFullscreenAfterResume();
                }
                break;
            // Shows the video height as a quality label. For example, 720 becomes "720p", and a
            // height of zero or less gives an empty label.
            case 20:
                {
                    String qualityText = activity.videoHeight > 0 ? activity.videoHeight + "p" : "";
                    if (activity.qualityView != null)
                        activity.qualityView.setText(qualityText);
                }
                break;
            // Rebuilds the page. The WebView is detached first, because Android does not allow a
            // view that still has a parent to be set as content. It is then set as the content
            // view, configured, and loaded with the app URL plus one extra request header. Finally
            // an UpdateManager is created once and its update check runs with false.
            case 21:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    activity.detachWebView();
                    activity.setContentView(activity.getWebView());
                    activity.configureWebView();
                    activity.getWebView().loadUrl(
                            AppConstants.APP_URL,
                            HeaderMaps.toHeaders(new Header("X-FLY-APP", "android-fly-pro"))
                    );
                    if (activity.updater == null)
                        activity.updater = new UpdateManager(activity);
                    if (activity.updater != null)
                        activity.updater.checkForUpdates(false);
                }
                break;
            // Like case 21, but it only reattaches and reloads the current page, with no
            // reconfiguration, extra header or update check.
            case 22:
                {
                    WeakReference weakReference = MainActivity.currentActivity;
                    activity.detachWebView();
                    activity.setContentView(activity.getWebView());
                    activity.getWebView().reload();
                }
                break;
            // Writes 'hls' as the catch-up stream format into the page's localStorage, so the
            // setting outlives page reloads. Script errors are reported to the console, not to
            // Java.
            case 23:
                {
                    WeakReference weakReference = PlayerActivityExo.activityRef;
                    activity.getWebView().evaluateJavascript(
                            "try {\n" +
                                    "    localStorage.setItem('playerCatchupMode', 'hls');\n" +
                                    "    console.log('ANDROID CATCHUP FALLBACK: CATCHUP STREAM FORMAT SET TO HLS');\n" +
                                    "} catch(e) {\n" +
                                    "    console.error('Unable to persist Catchup HLS stream format', e);\n" +
                                    "}",
                            null
                    );
                }
                break;
            // Dispatches a bubbling keydown event on document, so the page's key handlers react as
            // if that key had been pressed.
            case 24:
                {
                    WeakReference weakReference = PlayerActivityExo.activityRef;
                    activity.getWebView().evaluateJavascript(
                            "document.dispatchEvent(new KeyboardEvent('keydown',{keyCode:461,which:461,key:'Back',bubbles:true}));",
                            null
                    );
                }
                break;
            // Calls the page's trailer-failure hook only when it is defined as a function;
            // otherwise the script does nothing.
            case 25:
                {
                    WeakReference weakReference = PlayerActivityExo.activityRef;
                    activity.getWebView().evaluateJavascript(
                            "if (typeof window.onAndroidTrailerFailed === 'function') { window.onAndroidTrailerFailed(); }",
                            null
                    );
                }
                break;
            // Marks the page as fullscreen and playing, and sets the player state type to 'live'
            // when that state object exists. The empty catch discards any script error.
            case 26:
                {
                    WeakReference weakReference = PlayerActivityExo.activityRef;
                    activity.getWebView().evaluateJavascript(
                            "try {\n" +
                                    "    window.isFullscreen = true;\n" +
                                    "    window.isVideoPlaying = true;\n" +
                                    "\n" +
                                    "    if (window.__ANDROID_PLAYER_STATE__) {\n" +
                                    "        window.__ANDROID_PLAYER_STATE__.type = 'live';\n" +
                                    "    }\n" +
                                    "\n" +
                                    "    console.log(\"ANDROID RECONNECT \u2192 FULLSCREEN RESTORED\");\n" +
                                    "} catch(e){}",
                            null
                    );
                }
                break;
            // Any code not listed above stores 'hls' as the live player mode. When the page
            // defines them, it also sets the selected mode index to 1 and refreshes the mode
            // focus.
            default:
                {
                    WeakReference weakReference = PlayerActivityExo.activityRef;
                    activity.getWebView().evaluateJavascript(
                            "try {\n" +
                                    "    localStorage.setItem('playerMode', 'hls');\n" +
                                    "    if (typeof selectedPlayerModeIndex !== 'undefined') {\n" +
                                    "        selectedPlayerModeIndex = 1;\n" +
                                    "    }\n" +
                                    "    if (typeof updatePlayerModeFocus === 'function') {\n" +
                                    "        updatePlayerModeFocus();\n" +
                                    "    }\n" +
                                    "    console.log('ANDROID AUTO FALLBACK: LIVE STREAM FORMAT SET TO HLS');\n" +
                                    "} catch(e) {\n" +
                                    "    console.error('Unable to persist HLS stream format', e);\n" +
                                    "}",
                            null
                    );
                }
        }
    }
}
