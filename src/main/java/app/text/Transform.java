/*
 * A single-method transformation whose result callers may ignore, as its annotation allows.
 */
package app.text;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

public interface Transform {
   @CanIgnoreReturnValue
   Object apply(Object input);
}
