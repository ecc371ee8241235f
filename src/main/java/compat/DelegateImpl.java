/*
 * A concrete delegate that carries the Context it works against.
 */
package compat;

import android.content.Context;

public final class DelegateImpl extends BaseDelegate {
    public Context context;
}
