/*
 * Hosts the app's web page and the native ExoPlayer views it controls. onCreate shows a connecting
 * screen and posts UiRetryTask, after which the page is loaded and calls back through JsBridge
 * into the public methods and fields here. The single player lives in SharedPlayer.player and
 * moves between this activity and PlayerActivityExo. handler runs nearly all follow-up work on the
 * main thread, and methods called from other threads hop onto it. In fullscreen live,
 * dispatchKeyEvent takes digits and strip keys before the WebView sees them.
 */
package com.telrinix.pro;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.Lifecycle;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.player.AppConstants;
import app.player.AppWebViewClient;
import app.player.BackKeyListener;
import app.player.ChannelChangeTask;
import app.player.ConsoleLogClient;
import app.player.FocusListener;
import app.player.FullscreenChannelStripRequest;
import app.player.GestureHandler;
import app.player.JsBridge;
import app.player.MainActivityActionTask;
import app.player.MainActivityTask;
import app.player.PinTextWatcher;
import app.player.PlayerUiUpdateTask;
import app.player.ProgressTransferListener;
import app.player.SharedPlayer;
import app.player.TouchForwarder;
import app.player.TrackMenuClickListener;
import app.player.TrackOption;
import app.player.UiRetryTask;
import app.player.UpdateManager;
import app.player.UpdateTask;

/**
 * WebView shell of the app page. The page drives the native mini preview and the fullscreen live
 * player through JsBridge; the Runnables in app.player do most of the work on this activity's
 * public fields. Views are built in code.
 */
public class MainActivity extends AppCompatActivity {
    // The live activity, read by tasks that may outlive it (null or cleared when it is gone).
    public static WeakReference<MainActivity> currentActivity;

    // Views: playerView is the mini/fullscreen video; the rest belong to the fullscreen overlay.
    public StyledPlayerView playerView;
    /**
     * Built by ensureFullscreenOverlay and null before its first run; isPinVisible,
     * hideFocusButtons and resetStripState check for that.
     */
    public View overlay, focusButtons, infoPanel, progressTrack, progressFill, pinPanel, wrongPinView;
    public TextView titleView, epgNowView, epgNextView, numberView, qualityView;
    public ImageView logoView;
    public EditText pinInput;
    public LinearLayout stripView;
    public WebView webView;

    // State.
    public boolean errorScreenShown, fullscreenLive, categoryMode, pinRequested, infoVisible, doubleTapEnterSent;
    // Written from the JS bridge thread (stripVisible) and from ExoPlayer loader threads.
    public volatile boolean reconnecting, stripVisible;
    /**
     * Stamped from elapsedRealtime by startLiveChannel, so wall-clock changes do not move it.
     */
    public volatile long lastDataMs;
    /**
     * restoreFullscreenAfterResume needs it to replay the channel when the shared player is gone.
     */
    public volatile String currentStreamUrl;
    /**
     * channelIndex points into stripView's children; the clamp in dispatchKeyEvent keeps it
     * between 0 and the last child.
     */
    public int videoHeight, liveSwitchId, channelIndex, categoryIndex, miniWidth, miniHeight;
    public float savedX, savedY, scrollSumX, scrollSumY;
    /**
     * channelNumber holds the typed digits as text, at most 4; both strings start empty, so
     * appending works from the first key.
     */
    public String loadedLogoUrl, channelNumber = "", pinBuffer = "";
    public JSONArray categories;
    public Player.Listener playerListener;
    public Runnable bufferTimeoutTask;
    public UpdateManager updater;
    public WindowInsetsControllerCompat controller;
    // The last overlay values, replayed as the fullscreen expand when fullscreen is restored.
    public PlayerUiUpdateTask lastOverlay;

    /**
     * Bound to the main looper, so every task posted here runs on the UI thread; onDestroy drops
     * all of them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as fields so the same instance can be removed and posted again, which restarts its
     * timer instead of stacking a second run.
     */
    public final Runnable infoHideTask = new MainActivityActionTask(this, 3);
    public final Runnable numberTask = new MainActivityActionTask(this, 6);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any task is posted, so the tasks below already find this activity.
        currentActivity = new WeakReference<>(this);
        // Created here but only set up in configureWebView, and not shown until the page is
        // loaded.
        webView = new WebView(this);
        controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // The message view stands in until UiRetryTask 0 sees a network and action 21 loads the page.
        setMessageContent();
        // Posted, not run, so the first check happens after onCreate returns.
        handler.post(new UiRetryTask(this, 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fullscreenLive) {
            new MainActivityActionTask(this, 19).run();
        }
        // An update found while no dialog could be shown is offered now.
        if (updater != null) {
            // Posted to the updater's own handler rather than run here.
            updater.handler.post(new UpdateTask(updater, 0));
        }
    }

    @Override
    protected void onDestroy() {
        // null removes every pending callback and message: the info hide, the number jump, retries
        // and any overlay task.
        handler.removeCallbacksAndMessages(null);
        // Cleared only while it still points here, so a newer instance that has already registered
        // itself keeps its reference.
        if (currentActivity != null && currentActivity.get() == this) {
            currentActivity = null;
        }
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // PIN entry wins over fullscreen, and fullscreen wins over the page.
        if (isPinVisible()) {
            cancelPin();
        } else if (fullscreenLive) {
            new MainActivityActionTask(this, 18).run();
        } else {
            // Back goes to the page, which runs its own back handling.
            new MainActivityActionTask(this, 24).run();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int k = event.getKeyCode();
        // In fullscreen live (PIN entry aside) digits and the channel strip keys are handled here,
        // before the WebView sees them.
        if (event.getAction() == KeyEvent.ACTION_DOWN && fullscreenLive && !isPinVisible()) {
            if (k >= KeyEvent.KEYCODE_0 && k <= KeyEvent.KEYCODE_9) {
                // Up to four digits; action 6 jumps to the number 2 s after the last one.
                if (channelNumber.length() < 4) {
                    // k - KEYCODE_0 is the digit, appended as text: with '1' typed, KEYCODE_7
                    // gives '17'. A fifth digit is dropped, but it still shows the info and
                    // restarts the 2 s timer.
                    channelNumber += k - KeyEvent.KEYCODE_0;
                }
                showChannelInfo();
                numberView.setText(channelNumber);
                handler.removeCallbacks(numberTask);
                handler.postDelayed(numberTask, 2000L);
                return true;
            }
            if (stripVisible) {
                boolean shown = stripView.getVisibility() == View.VISIBLE;
                if (k == KeyEvent.KEYCODE_DPAD_LEFT || k == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // The first press asks the page for the strip; later ones move the selection.
                    if (!shown) {
                        showFullscreenStrip(channelIndex);
                    } else {
                        // Clamped to the strip: with 5 items and channelIndex 4, RIGHT stays at 4;
                        // at 0, LEFT stays at 0.
                        channelIndex = Math.max(0, Math.min(stripView.getChildCount() - 1, channelIndex + (k == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1)));
                        markStrip();
                        // Moving the selection keeps the info panel up for another 5 s.
                        scheduleChannelInfoHide();
                    }
                    return true;
                }
                if (shown && (k == KeyEvent.KEYCODE_DPAD_CENTER || k == KeyEvent.KEYCODE_ENTER)) {
                    // Action 5 is posted, so it runs after this key event has been consumed.
                    handler.post(new MainActivityActionTask(this, 5));
                    return true;
                }
            }
        }
        // Key-up events, all keys outside fullscreen live, and keys during PIN entry take the
        // normal dispatch to the window's views.
        return super.dispatchKeyEvent(event);
    }

    // ---- static helpers ----

    /** Makes s safe inside a single-quoted JavaScript string; null gives "". */
    public static String escapeJs(String s) {
        if (s == null) {
            return "";
        }
        // The backslash is escaped first; done later, it would double the backslashes the other
        // replacements add. U+2028 and U+2029 end a line in JavaScript source, so they get escapes
        // too. For example it's becomes it\'s.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * Decodes what evaluateJavascript delivers: null for nothing to render (null, "null",
     * "undefined", blank), the content of a JSON string, anything else unchanged.
     */
    public static String unquoteJson(String jsResult) {
        if (jsResult == null || jsResult.trim().isEmpty() || jsResult.equals("null") || jsResult.equals("undefined")) {
            return null;
        }
        // evaluateJavascript delivers a JS string as JSON text in double quotes, and JSONTokener
        // undoes its escapes, so "a\"b" comes back as a"b. A malformed string gives null; numbers,
        // booleans and objects are returned as their JSON text.
        if (jsResult.startsWith("\"")) {
            try {
                return (String) new JSONTokener(jsResult).nextValue();
            } catch (JSONException e) {
                return null;
            }
        }
        return jsResult;
    }

    public static boolean isTsUrl(MainActivity activity, String url) {
        // Only the lowercased path is tested, so an upper-case .TS ending counts, and a query that
        // ends in .ts does not.
        return pathOf(url).endsWith(".ts");
    }

    /** The HLS twin of a TS URL: the path's trailing .ts becomes .m3u8, the query stays. */
    public static String rewriteTsToM3u8(MainActivity activity, String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getEncodedPath();
        // Drops the last three characters of the encoded path, so the path must end in .ts as
        // isTsUrl checks; for example /live/7.ts becomes /live/7.m3u8. A null or shorter path
        // throws.
        return uri.buildUpon().encodedPath(path.substring(0, path.length() - 3) + ".m3u8").build().toString();
    }

    private static String pathOf(String url) {
        // String.valueOf turns a missing path into the text null, so a URL without a path matches
        // no extension instead of throwing.
        return String.valueOf(Uri.parse(url).getPath()).toLowerCase(Locale.ROOT);
    }

    /** One key press through the activity's own key path (strip, PIN, WebView). */
    public static void sendKeyPress(MainActivity activity, int keyCode) {
        // Down then up, as a real press arrives; the fullscreen handling in dispatchKeyEvent acts
        // on the down event only.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Replaces the page by the message view; UiRetryTask 1 puts the page back once online. */
    public static void showMessageScreen(MainActivity activity) {
        activity.setMessageContent();
        activity.handler.postDelayed(new UiRetryTask(activity, 1), 5000L);
    }

    /**
     * telrinix://play?url=&type=&id=&title=&epgNow=&epgNext=&number=&position= opens the player
     * activity; telrinix://preview?url= plays the URL in the mini preview; others are ignored.
     */
    public static void handleTelriNixScheme(MainActivity activity, String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if ("play".equalsIgnoreCase(host)) {
            Intent intent = new Intent(activity, PlayerActivityExo.class);
            // Missing parameters become empty strings, so the player activity never gets a null
            // for these keys.
            for (String key : new String[]{"url", "type", "id", "title", "epgNow", "epgNext", "number"}) {
                String value = uri.getQueryParameter(key);
                intent.putExtra(key, value != null ? value : "");
            }
            String position = uri.getQueryParameter("position");
            Double seconds = position != null ? kotlin.text.StringsKt.toDoubleOrNull(position) : null;
            intent.putExtra("position", seconds != null ? seconds : 0d);
            // The player activity takes the shared player slot: the preview detaches (action 7) and
            // lets its player go, so two streams never play at once.
            new MainActivityActionTask(activity, 7).run();
            ExoPlayer preview = SharedPlayer.player;
            if (preview != null) {
                // release() frees the player's resources; clearing the slot makes
                // getOrCreatePlayer build a fresh player next time.
                preview.release();
                SharedPlayer.player = null;
            }
            // Started only after the preview player is released.
            activity.startActivity(intent);
        } else if ("preview".equalsIgnoreCase(host)) {
            // Runs inline with the url parameter, which is null when the link has none.
            new MainActivityTask(4, activity, uri.getQueryParameter("url")).run();
        } else {
            Log.w("FLY", "Ignored link: " + url);
        }
    }

    /** http(s) on a host other than the app page's. */
    public static boolean isExternalHttpUrl(MainActivity activity, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Both the scheme test and the host test ignore case. An http URL with no host never
        // equals the app's host, so it counts as external; other schemes never do.
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && !Uri.parse(AppConstants.APP_URL).getHost().equalsIgnoreCase(uri.getHost());
    }

    public static void openUrlExternally(MainActivity activity, String url) {
        try {
            // When no app handles the link, it is only logged and nothing else happens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e("FLY", "No app opens " + url, e);
        }
    }

    /** HLS for .m3u8 URLs, progressive (TS and other containers) otherwise. */
    public static BaseMediaSource buildMediaSource(String url, DataSource.Factory f) {
        MediaItem item = MediaItem.fromUri(url);
        // Chosen by the lowercased path: a .M3U8 path gets HLS, while .ts, .mp4 or no extension
        // get the progressive source.
        if (pathOf(url).endsWith(".m3u8")) {
            return new HlsMediaSource.Factory(f).createMediaSource(item);
        }
        return new ProgressiveMediaSource.Factory(f).createMediaSource(item);
    }

    /**
     * The tracks of trackType in the current tracks, in order, after an "Off" entry (null group)
     * when withOffEntry; labels are the format label, else its language, else "Track n".
     */
    public static ArrayList<TrackOption> buildTrackOptions(ExoPlayer p, int trackType, boolean withOffEntry) {
        ArrayList<TrackOption> options = new ArrayList<>();
        if (withOffEntry) {
            // The Off entry has no group and index -1, so callers can tell it from a real track.
            options.add(new TrackOption("Off", null, -1));
        }
        int n = 0;
        for (Tracks.Group group : p.getCurrentTracks().getGroups()) {
            if (group.getType() != trackType) {
                continue;
            }
            for (int i = 0; i < group.length; i++) {
                Format format = group.getTrackFormat(i);
                // n counts across all groups of the type, so unlabelled tracks in separate groups
                // become Track 1 and Track 2, not Track 1 twice.
                n++;
                String label = format.label != null ? format.label : format.language != null ? format.language : "Track " + n;
                options.add(new TrackOption(label, group, i));
            }
        }
        return options;
    }

    // ---- WebView ----

    public WebView getWebView() {
        return webView;
    }

    public void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new AppWebViewClient(this));
        webView.setWebChromeClient(new ConsoleLogClient());
        // Exposes JsBridge to page scripts as window.Android; the object is present on pages
        // loaded after this call.
        webView.addJavascriptInterface(new JsBridge(this), "Android");
    }

    public void detachWebView() {
        // Removes the WebView from whatever holds it; a view can have only one parent, so this
        // must come before adding it to another layout.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
    }

    /** The active network can reach the internet. */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // The internet capability is what the network declares, not a tested connection; null
        // capabilities give false.
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    private void setMessageContent() {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.BLACK);
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.player_logo);
        box.addView(logo);
        TextView connecting = label(box, 18);
        connecting.setText("Connecting...");
        connecting.setGravity(Gravity.CENTER);
        // setContentView replaces all content, so the WebView and any player or overlay view added
        // before are detached.
        setContentView(box);
    }

    private TextView label(ViewGroup parent, int sp) {
        TextView view = new TextView(this);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sp);
        // setPadding takes pixels, not dp, while setTextSize above takes sp.
        view.setPadding(12, 4, 12, 4);
        parent.addView(view);
        return view;
    }

    // ---- player views ----

    /** The mini preview: 40% of the screen width, 16:9, 24 dp from the top right corner. */
    public void ensurePlayerView() {
        if (playerView == null) {
            int width = getResources().getDisplayMetrics().widthPixels;
            float dp = getResources().getDisplayMetrics().density;
            // Integer math on pixels: on a 1920 px wide screen at density 2, miniWidth is 768,
            // miniHeight 432, savedX 1104 and savedY 48.
            miniWidth = width * 40 / 100;
            miniHeight = miniWidth * 9 / 16;
            savedX = width - miniWidth - 24 * dp;
            savedY = 24 * dp;
            playerView = new StyledPlayerView(this);
            playerView.setUseController(false);
            playerView.setShutterBackgroundColor(Color.BLACK);
            // Touches on the preview go to a GestureHandler of kind 0; the fullscreen root below
            // uses kind 1.
            playerView.setOnTouchListener(new TouchForwarder(new GestureDetector(this, new GestureHandler(this, 0))));
            playerView.setX(savedX);
            playerView.setY(savedY);
            // The quality label sits on the video, so the mini preview shows it too.
            qualityView = label(playerView.getOverlayFrameLayout(), 14);
        }
        // setContentView(getWebView()) drops it from the content, so it is added back.
        if (playerView.getParent() == null) {
            // addContentView adds it above the current content at miniWidth by miniHeight; the
            // saved x and y place it.
            addContentView(playerView, new FrameLayout.LayoutParams(miniWidth, miniHeight));
        }
    }

    /** Builds the fullscreen overlay once, (re)attaches it and shows it. */
    public void ensureFullscreenOverlay() {
        // Views are built on the first call only; later calls just reattach and show the same
        // overlay.
        if (overlay == null) {
            float dp = getResources().getDisplayMetrics().density;
            int pad = (int) (16 * dp);
            FrameLayout root = new FrameLayout(this);
            root.setOnTouchListener(new TouchForwarder(new GestureDetector(this, new GestureHandler(this, 1))));

            stripView = new LinearLayout(this);
            stripView.setVisibility(View.GONE);
            // Full width at the top of the frame, FrameLayout's default gravity.
            root.addView(stripView, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

            LinearLayout info = new LinearLayout(this);
            info.setOrientation(LinearLayout.VERTICAL);
            info.setBackgroundColor(0xB0000000);
            info.setPadding(pad, pad, pad, pad);
            info.setVisibility(View.GONE);
            LinearLayout head = new LinearLayout(this);
            head.setGravity(Gravity.CENTER_VERTICAL);
            numberView = label(head, 22);
            logoView = new ImageView(this);
            // 48 dp square, converted to pixels with the display density.
            head.addView(logoView, new LinearLayout.LayoutParams((int) (48 * dp), (int) (48 * dp)));
            titleView = label(head, 22);
            info.addView(head);
            epgNowView = label(info, 16);
            // The track clips its fill, which the progress mapping can make wider than the track.
            FrameLayout track = new FrameLayout(this);
            track.setBackgroundColor(0x40FFFFFF);
            progressFill = new View(this);
            progressFill.setBackgroundColor(Color.WHITE);
            // The fill starts 0 px wide.
            track.addView(progressFill, new FrameLayout.LayoutParams(0, MATCH_PARENT));
            info.addView(track, new LinearLayout.LayoutParams(MATCH_PARENT, (int) (4 * dp)));
            progressTrack = track;
            epgNextView = label(info, 14);
            root.addView(info, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM));
            infoPanel = info;

            LinearLayout buttons = new LinearLayout(this);
            buttons.setVisibility(View.GONE);
            // Index 0 is Subtitles and 1 is Audio; each TrackMenuClickListener gets the same
            // index.
            for (int i = 0; i < 2; i++) {
                Button button = new Button(this);
                button.setText(i == 0 ? "Subtitles" : "Audio");
                button.setOnClickListener(new TrackMenuClickListener(this, i));
                buttons.addView(button);
            }
            root.addView(buttons, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.END));
            focusButtons = buttons;

            LinearLayout pin = new LinearLayout(this);
            pin.setOrientation(LinearLayout.VERTICAL);
            pin.setGravity(Gravity.CENTER);
            pin.setBackgroundColor(0xE0000000);
            pin.setPadding(pad, pad, pad, pad);
            pin.setVisibility(View.GONE);
            pinInput = new EditText(this);
            // Digits only, shown masked as a password.
            pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            pinInput.setTextColor(Color.WHITE);
            pinInput.addTextChangedListener(new PinTextWatcher(pinInput, this));
            pinInput.setOnKeyListener(new BackKeyListener(this));
            pinInput.setOnFocusChangeListener(new FocusListener(1, this));
            pin.addView(pinInput, new LinearLayout.LayoutParams((int) (160 * dp), WRAP_CONTENT));
            TextView wrong = label(pin, 14);
            wrong.setText("Wrong PIN");
            wrong.setTextColor(0xFFFF5252);
            wrong.setVisibility(View.GONE);
            wrongPinView = wrong;
            root.addView(pin, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
            pinPanel = pin;
            overlay = root;
        }
        if (overlay.getParent() == null) {
            // Fills the window, drawn above whatever content was added before it.
            addContentView(overlay, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        }
        overlay.setVisibility(View.VISIBLE);
    }

    /** The shared player, or a new one; null when none can be made. */
    public ExoPlayer getOrCreatePlayer() {
        // An existing player is returned as is; a new one is not stored in SharedPlayer here, so
        // the caller must put it there.
        if (SharedPlayer.player != null) {
            return SharedPlayer.player;
        }
        try {
            // The track menus apply their choices through a DefaultTrackSelector.
            return new ExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector(this)).build();
        } catch (Exception e) {
            // Any exception from building is logged and gives null, so callers must handle a
            // missing player.
            Log.e("FLY", "player create error", e);
            return null;
        }
    }

    /** HTTP with userAgent (and cross-protocol redirects when allowed), watched for url's transfers. */
    public DataSource.Factory buildDataSourceFactory(String url, String userAgent, boolean allowCrossProtocolRedirects) {
        // Each factory gets its own transfer listener, bound to this url.
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
                .setAllowCrossProtocolRedirects(allowCrossProtocolRedirects)
                .setTransferListener(new ProgressTransferListener(this, url));
        // DefaultDataSource sends http and https through the given factory and handles local and
        // content URIs itself.
        return new DefaultDataSource.Factory(this, http);
    }

    // ---- live playback ----

    /** Called each time url becomes the current live stream. */
    public void startLiveChannel(String url) {
        // elapsedRealtime keeps counting in deep sleep and does not move with the wall clock.
        lastDataMs = SystemClock.elapsedRealtime();
        Log.d("FLY", "Live stream: " + url);
    }

    /** Switches the shared player to url (MainActivityTask 7, the mini path's fallback switch). */
    public void reloadLiveMedia(String url) {
        new MainActivityTask(7, this, url).run();
    }

    /**
     * One reconnect at a time: MainActivityTask 5 ends the guard for url after 5 s. A player that has
     * failed has no reconnect in flight, so its retry goes through.
     */
    public void reconnectLive(String url, String reason) {
        ExoPlayer player = SharedPlayer.player;
        if (reconnecting && (player == null || player.getPlayerError() == null)) {
            return;
        }
        // Set before the reload, so a call made while the reload runs returns early unless the
        // player has failed.
        reconnecting = true;
        Log.d("FLY", "Reconnect (" + reason + "): " + url);
        reloadLiveMedia(url);
        // The guard lasts 5 s from the start of the reload, however the reload turns out.
        handler.postDelayed(new MainActivityTask(5, this, url), 5000L);
    }

    /** Cancels the pending buffer-timeout task. */
    public void cancelBufferTimeout() {
        if (bufferTimeoutTask != null) {
            handler.removeCallbacks(bufferTimeoutTask);
        }
        // Cleared even when nothing was posted, so a second call does nothing.
        bufferTimeoutTask = null;
    }

    /** Overlay values from any thread; kept for restoreFullscreenAfterResume. */
    public void updateOverlay(String title, String logo, String epgNow, String epgNext, String number, int progress) {
        // lastOverlay is written on the calling thread; runOnUiThread runs the task at once when
        // already on the UI thread and posts it otherwise.
        lastOverlay = new PlayerUiUpdateTask(this, progress, title, epgNow, epgNext, number, logo, 0);
        runOnUiThread(lastOverlay);
    }

    /** Expands to fullscreen live with these overlay values once the switch is done; kept like updateOverlay's. */
    public void showFullscreenPlayer(String title, String logo, String epgNow, String epgNext, String number, int progress) {
        // Always posted, even from the UI thread, so the expand runs after the current message.
        lastOverlay = new PlayerUiUpdateTask(this, progress, title, epgNow, epgNext, number, logo, 1);
        handler.post(lastOverlay);
    }

    public void collapseFullscreenToMini() {
        // runOnUiThread lets JsBridge's background thread call this.
        runOnUiThread(new MainActivityActionTask(this, 18));
    }

    /** Puts the shared player back on the view and expands it with the last overlay values. */
    public void restoreFullscreenAfterResume() {
        ensurePlayerView();
        PlayerUiUpdateTask last = lastOverlay;
        // For example, if the player activity released the player and a stream URL is known, the
        // saved channel is started again. Otherwise the view gets the shared player back, which
        // may be null.
        if (SharedPlayer.player == null && last != null && currentStreamUrl != null) {
            // The player activity let the shared player go: the channel plays again on a new one.
            new ChannelChangeTask(currentStreamUrl, this, last.title, last.logo, last.epgNow, last.epgNext, last.number, last.progress, "").run();
            return;
        }
        // setPlayer(null) leaves the view empty.
        playerView.setPlayer(SharedPlayer.player);
        if (last != null) {
            showFullscreenPlayer(last.title, last.logo, last.epgNow, last.epgNext, last.number, last.progress);
        }
    }

    /** Shows the quality once the video height is known, asking again every 500 ms, 10 times. */
    public void retryVideoHeight(int attempt) {
        ExoPlayer player = SharedPlayer.player;
        // 0 stands for unknown, both with no player and before the video size is reported.
        int height = player != null ? player.getVideoSize().height : 0;
        if (height > 0) {
            videoHeight = height;
            new MainActivityActionTask(this, 20).run();
        } else if (attempt < 10) {
            // Retries only while attempt is below 10; after that the quality label is left as it
            // was.
            handler.postDelayed(new app.player.UiTask(this, attempt, 0), 500L);
        }
    }

    // ---- overlay ----

    public void showChannelInfo() {
        for (View view : new View[]{infoPanel, focusButtons}) {
            // Cancelling a running fade first keeps its end action from hiding the view right
            // after it is shown, since cancelled animations skip withEndAction.
            view.animate().cancel();
            view.setAlpha(1f);
            view.setVisibility(View.VISIBLE);
        }
        infoVisible = true;
        scheduleChannelInfoHide();
    }

    /** Fades the info out (action 4 ends it), with the strip and the focus buttons. */
    public void hideChannelInfo() {
        // infoVisible drops at once while the panel is still fading; the strip is hidden at once,
        // without a fade.
        infoVisible = false;
        infoPanel.animate().alpha(0f).setDuration(300L).withEndAction(new MainActivityActionTask(this, 4));
        stripView.setVisibility(View.GONE);
        hideFocusButtons();
    }

    /** Action 3 hides the info 5 s from now. */
    public void scheduleChannelInfoHide() {
        // Remove then post restarts the 5 s timer instead of stacking a second hide.
        handler.removeCallbacks(infoHideTask);
        handler.postDelayed(infoHideTask, 5000L);
    }

    public void hideFocusButtons() {
        // null before the overlay exists, which makes this a no-op.
        if (focusButtons != null) {
            focusButtons.animate().alpha(0f).setDuration(300L).withEndAction(new MainActivityActionTask(this, 17));
        }
    }

    /** Asks the page for the strip at index; the answer comes back to renderChannelStrip. */
    public void showFullscreenStrip(int index) {
        // Passes both the current channelIndex and the requested index.
        handler.post(new FullscreenChannelStripRequest(this, channelIndex, index));
    }

    /** {"channels":[{"name","number"}...],"selectedIndex":n} as a row with the selection marked. */
    public void renderChannelStrip(String json) {
        try {
            JSONObject data = new JSONObject(json);
            JSONArray channels = data.getJSONArray("channels");
            // Cleared only after channels was read, so JSON without a channels array leaves the
            // old strip in place.
            stripView.removeAllViews();
            for (int i = 0; i < channels.length(); i++) {
                JSONObject channel = channels.getJSONObject(i);
                TextView item = label(stripView, 16);
                item.setText(channel.optString("number") + " " + channel.optString("name"));
                // The tag keeps the number text that playSelectedStripIndex sends; optString gives
                // an empty string when it is absent.
                item.setTag(channel.optString("number"));
            }
            // Defaults to 0 when the page sends no selectedIndex.
            channelIndex = data.optInt("selectedIndex", 0);
            markStrip();
            stripView.setVisibility(View.VISIBLE);
            showChannelInfo();
        } catch (JSONException e) {
            Log.e("FLY", "channel strip error", e);
        }
    }

    private void markStrip() {
        for (int i = 0; i < stripView.getChildCount(); i++) {
            // Only the item at channelIndex gets the highlight; an index outside the strip
            // highlights none.
            stripView.getChildAt(i).setBackgroundColor(i == channelIndex ? 0xFF1E88E5 : 0xB0000000);
        }
    }

    /** Sends the selected channel's number to the page, as a typed number is sent (action 6). */
    public void playSelectedStripIndex() {
        // getChildAt returns null for an index outside the strip, which makes this a no-op.
        View item = stripView.getChildAt(channelIndex);
        if (item != null) {
            // Overwrites any digits typed so far.
            channelNumber = (String) item.getTag();
            new MainActivityActionTask(this, 6).run();
        }
    }

    public void resetStripState() {
        // Works before the overlay exists; only the flags are reset then.
        stripVisible = false;
        categoryMode = false;
        if (stripView != null) {
            stripView.removeAllViews();
            stripView.setVisibility(View.GONE);
        }
    }

    public void clearNumberInput() {
        channelNumber = "";
        // Also cancels the pending jump, so cleared digits are never sent.
        handler.removeCallbacks(numberTask);
    }

    public boolean isPinVisible() {
        // false before the overlay has been built.
        return pinPanel != null && pinPanel.getVisibility() == View.VISIBLE;
    }

    /** Closes PIN entry as the page's hide request does (action 0). */
    public void cancelPin() {
        new MainActivityActionTask(this, 0).run();
    }

    /** A dialog may be shown: resumed, not finishing, not in fullscreen live, no PIN entry. */
    public boolean canShowDialog() {
        // isAtLeast(RESUMED) holds only in the resumed state, the highest lifecycle state.
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) && !isFinishing()
                && !fullscreenLive && !isPinVisible();
    }
}
