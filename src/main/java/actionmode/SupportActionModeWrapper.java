/*
 * Extends the appcompat SupportActionModeWrapper and adds one thing: the constructor passes the
 * mode to the base class and also stores that same object in a final field.
 */
package actionmode;

import android.content.Context;

import androidx.appcompat.view.ActionMode;

/**
 * The appcompat wrapper, with the wrapped mode kept in a public field so callers can match
 * wrappers by their mode.
 */
public class SupportActionModeWrapper extends androidx.appcompat.view.SupportActionModeWrapper {
    public final ActionMode wrappedMode;

    public SupportActionModeWrapper(Context context, ActionMode wrappedMode) {
        super(context, wrappedMode);
        this.wrappedMode = wrappedMode;
    }
}
