package app.player;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

// Swallows the web page's console output.
public final class ConsoleLogClient extends WebChromeClient {

    /**
     * Returning true marks each message as handled, so WebView does not log it itself.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) { return true; }
}
