/*
 * Exposes methods to JavaScript in a WebView, which calls them on a thread other than the main
 * thread. Each method either reads device or network state and returns it as a string or JSON
 * text, or forwards a request to the app. Most UI work is posted to the main thread with
 * runOnUiThread, using small Runnable tasks that carry an integer code. Playlists and messages are
 * parked in static fields of PlayerActivityExo. Key-direction and layout settings share the
 * preferences file fly_player_key_direction, so the setters and getKeyDirectionSettings read and
 * write the same state.
 */
package app.player

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.webkit.JavascriptInterface
import com.telrinix.pro.MainActivity
import com.telrinix.pro.NativeSign
import com.telrinix.pro.PlayerActivityExo
import org.json.JSONObject

class JsBridge(@JvmField val activity: MainActivity) {
    @JavascriptInterface
    fun getNetworkInfo(): String {
        // Returns JSON text with the keys type and ssid, for example
        // {"type":"WiFi","ssid":"Home"}.
        val context = activity
        val result = JSONObject()
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = cm.activeNetwork
            // With no active network, capabilities stays null, and the when below maps that to
            // Unknown.
            val capabilities = network?.let(cm::getNetworkCapabilities)
            // Transports are checked in this order, so a network that reports both WiFi and
            // cellular counts as WiFi.
            val networkType = when {
                capabilities == null -> "Unknown"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Mobile"
                else -> "Unknown"
            }
            var ssid = ""
            if (networkType == "WiFi") {
                try {
                    val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val info = wifiManager.connectionInfo
                    // Quote marks around the SSID are removed, so "Home" in quotes becomes Home; a
                    // null info or SSID leaves the value empty.
                    ssid = info?.ssid?.replace("\"", "") ?: ""
                } catch (e: Exception) {
                    // SSID stays empty when it cannot be read
                }
            }
            result.put("type", networkType)
            result.put("ssid", ssid)
        } catch (e: Exception) {
            // Any failure still returns well-formed JSON with the same two keys, plus the
            // exception text under error.
            result.put("type", "Unknown")
            result.put("ssid", "")
            result.put("error", e.toString())
        }
        return result.toString()
    }

    @JavascriptInterface
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String {
        // A null ANDROID_ID lookup becomes an empty string, so JavaScript always receives a
        // string.
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID) ?: ""
    }

    @JavascriptInterface
    fun computeRegSignature(mac: String, pin: String): String {
        // A null signature from NativeSign is returned as an empty string, never as null.
        return NativeSign.INSTANCE.signature(mac, pin) ?: ""
    }

    @JavascriptInterface
    fun getDeviceMode(): String {
        val context = activity
        // TV detection is checked first, so a TV with a wide screen still reports tv rather than
        // tablet.
        return when {
            DeviceModes.isTv(context) -> "tv"
            // The cut-off is 600 dp of smallest width: a 600 dp device reports tablet and a 599 dp
            // device reports phone.
            context.resources.configuration.smallestScreenWidthDp >= 600 -> "tablet"
            else -> "phone"
        }
    }

    @JavascriptInterface
    fun isMobileMode(): Boolean {
        return DeviceModes.isMobileMode(activity)
    }

    @JavascriptInterface
    fun showFullscreenLivePinPrompt() {
        // The numeric code tells MainActivityActionTask which action to run, and the task runs on
        // the main thread because this call arrives off it.
        activity.runOnUiThread(MainActivityActionTask(activity, 11))
    }

    @JavascriptInterface
    fun showFullscreenLivePinError() {
        activity.runOnUiThread(MainActivityActionTask(activity, 13))
    }

    @JavascriptInterface
    fun hideFullscreenLivePinPrompt() {
        activity.runOnUiThread(MainActivityActionTask(activity, 0))
    }

    @JavascriptInterface
    fun showMiniPreview() {
        activity.runOnUiThread(MainActivityActionTask(activity, 15))
    }

    @JavascriptInterface
    fun hideMiniPreview() {
        activity.runOnUiThread(MainActivityActionTask(activity, 10))
    }

    @JavascriptInterface
    fun onPopupOpen() {
        activity.runOnUiThread(MainActivityActionTask(activity, 14))
    }

    @JavascriptInterface
    fun exitFullscreen() {
        activity.collapseFullscreenToMini()
    }

    @JavascriptInterface
    fun onPopupClose() {
        activity.runOnUiThread(MainActivityActionTask(activity, 9))
    }

    @JavascriptInterface
    fun reloadApp() {
        // ActivityActions receives the bridge itself and a code from 0 to 2 that picks the action.
        activity.runOnUiThread(ActivityActions(this, 0))
    }

    @JavascriptInterface
    fun exitApp() {
        activity.runOnUiThread(ActivityActions(this, 1))
    }

    @JavascriptInterface
    fun checkForAppUpdate() {
        activity.runOnUiThread(ActivityActions(this, 2))
    }

    @JavascriptInterface
    fun updateOverlay(name: String, logo: String, epgNow: String, epgNext: String, number: String, direction: Int) {
        activity.updateOverlay(name, logo, epgNow, epgNext, number, direction)
    }

    @JavascriptInterface
    fun setMoviePlaylist(json: String) {
        // The JSON is only stored in a static field here and nothing starts playback, so it waits
        // there for PlayerActivityExo to read.
        PlayerActivityExo.pendingMovieJson = json
    }

    @JavascriptInterface
    fun setSeriesPlaylist(json: String) {
        PlayerActivityExo.pendingSeriesJson = json
    }

    @JavascriptInterface
    fun showMessage(msg: String) {
        Log.d("FLY", "📩 MESSAGE FROM JS: $msg")
        try {
            // When no player activity is alive, the message waits in pendingMessage. A later message
            // replaces an earlier one that was not yet shown.
            val activity = PlayerActivityExo.activityRef?.get() as PlayerActivityExo?
            if (activity != null) {
                activity.runOnUiThread(PlayerTask(activity, msg, 0))
            } else {
                // The message is stored here when no player activity can be reached through
                // activityRef.
                PlayerActivityExo.pendingMessage = msg
            }
        } catch (e: Exception) {
            // Errors are logged and swallowed, so the JavaScript call never sees an exception.
            Log.e("FLY", "showMessage error", e)
        }
    }

    @JavascriptInterface
    fun getDeviceDescription(): String {
        return try {
            val manufacturer = Build.MANUFACTURER ?: ""
            // Only the first character is title-cased and the rest is kept, so samsung becomes
            // Samsung.
            val capitalizedManufacturer = if (manufacturer.isNotEmpty()) {
                if (Character.isLowerCase(manufacturer[0])) {
                    manufacturer[0].titlecase() + manufacturer.substring(1)
                } else {
                    manufacturer[0].toString() + manufacturer.substring(1)
                }
            } else {
                manufacturer
            }
            val model = Build.MODEL ?: ""
            val version = Build.VERSION.RELEASE ?: ""
            // For manufacturer Samsung, model SM-T500 and release 11, this gives Android 11 -
            // Samsung SM-T500. Blank manufacturer or model parts are trimmed away.
            val brand = "Android $version - ${"$capitalizedManufacturer $model".trim()}".trim()
            if (brand.startsWith("Android")) brand else "Android App"
        } catch (e: Exception) {
            "Android App"
        }
    }

    @JavascriptInterface
    fun setLiveTvLayoutMode(value: String?) {
        // Unknown or missing modes fall back to "modern2"
        val mode = when (value) {
            "modern", "classic", "modern2" -> value
            else -> "modern2"
        }
        // Mode 0 is Context.MODE_PRIVATE. The layout mode is kept in the same file as the
        // key-direction flags.
        activity.getSharedPreferences("fly_player_key_direction", 0)
            .edit()
            .putString("live_tv_layout_mode", mode)
            .apply()
    }

    @JavascriptInterface
    fun setAndroidFullscreenChannelStripActive(active: Boolean) {
        // This only sets a field on the activity and posts nothing to the main thread.
        activity.stripVisible = active
    }

    @JavascriptInterface
    fun getKeyDirectionSettings(): String {
        val context = activity
        val payload = JSONObject()
        // Unsaved flags read as false, so a fresh install returns
        // {"reverseChannelKeys":false,"reverseLeftRightKeys":false}.
        payload.put(
            "reverseChannelKeys",
            context.getSharedPreferences("fly_player_key_direction", 0).getBoolean("reverse_channel_keys", false)
        )
        payload.put(
            "reverseLeftRightKeys",
            context.getSharedPreferences("fly_player_key_direction", 0).getBoolean("reverse_left_right_keys", false)
        )
        return payload.toString()
    }

    @JavascriptInterface
    fun setKeyDirectionSettings(reverseChannelKeys: Boolean, reverseLeftRightKeys: Boolean) {
        // Both flags are written in one edit. apply updates the in-memory preferences at once, so
        // an immediate getKeyDirectionSettings already sees the new values.
        activity.getSharedPreferences("fly_player_key_direction", 0)
            .edit()
            .putBoolean("reverse_channel_keys", reverseChannelKeys)
            .putBoolean("reverse_left_right_keys", reverseLeftRightKeys)
            .apply()
    }

    @JavascriptInterface
    fun resetKeyDirectionSettings() {
        // This writes explicit false values instead of removing the keys; reads give the same
        // result either way, because false is also the default.
        activity.getSharedPreferences("fly_player_key_direction", 0)
            .edit()
            .putBoolean("reverse_channel_keys", false)
            .putBoolean("reverse_left_right_keys", false)
            .apply()
    }

    @JavascriptInterface
    fun changeChannel(
        url: String,
        contentId: String,
        title: String,
        logo: String,
        epgNow: String,
        epgNext: String,
        number: String,
        index: Int
    ) {
        // ChannelChangeTask takes url first and contentId last, which differs from this method's
        // parameter order.
        activity.runOnUiThread(
            ChannelChangeTask(
                url,
                activity,
                title,
                logo,
                epgNow,
                epgNext,
                number,
                index,
                contentId
            )
        )
    }

    @JavascriptInterface
    fun showLiveOverlay(name: String, now: String, next: String, number: String) {
        // When no player activity is reachable, the overlay request is dropped; showMessage stores
        // its message instead.
        val activity = PlayerActivityExo.activityRef?.get() as PlayerActivityExo?
        if (activity != null) {
            activity.showLiveInfo(name, now, next, number)
        }
    }
}
