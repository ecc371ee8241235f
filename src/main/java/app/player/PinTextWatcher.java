/*
 * Keeps the PIN field to at most four digits and hands a complete PIN to the web page. An edit
 * that needs cleaning is rewritten with setText, which triggers this watcher again with the
 * cleaned text. Only that second, clean pass stores pinBuffer, hides the wrong-PIN view and, at
 * four digits, calls the page's handler.
 */
package app.player;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.telrinix.pro.MainActivity;

import kotlin.text.StringsKt;


// Restricts the PIN field to four digits and reports a complete PIN to the web page.
public final class PinTextWatcher implements android.text.TextWatcher {

    public final EditText pinField;
    public final MainActivity activity;

    public PinTextWatcher(EditText pinField, MainActivity activity) {
        this.pinField = pinField;
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text;
        if (s != null) {
            String raw = s.toString();
            StringBuilder digits = new StringBuilder();
            for (int i = 0; i < raw.length(); i++) {
                char c = raw.charAt(i);
                if (Character.isDigit(c)) {
                    digits.append(c);
                }
            }
            // For example, "12a345" keeps the digits "12345" and take(4) leaves "1234".
            text = StringsKt.take(digits.toString(), 4);
        } else {
            text = "";
        }

        String original = s != null ? s.toString() : null;
        // A null input compares "" with null, so the field is reset to empty.
        if (!text.equals(original)) {
            pinField.setText(text);
            // Moving the cursor to the end keeps typing after the rewritten text.
            pinField.setSelection(text.length());
            return;
        }

        // Each clean edit, including deletions, hides the wrong-PIN message.
        activity.pinBuffer = text;
        if (activity.wrongPinView != null) activity.wrongPinView.setVisibility(View.GONE);

        if (text.length() == 4) {
            // The call is guarded on the page side, so nothing happens if onAndroidLivePinEntered
            // is not defined.
            activity.getWebView().evaluateJavascript(
                    "window.onAndroidLivePinEntered && window.onAndroidLivePinEntered('"
                            + MainActivity.escapeJs(text) + "');",
                    null
            );
        }
    }

    @Override
    public void afterTextChanged(android.text.Editable s) { }
}
