/*
 * Wraps either a loader or a compiled regex and picks the cast in toString by kind.
 */
package regex;

import loaders.ContentLoader;

import java.io.Serializable;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds either a {@link ContentLoader} (kind 0) or a compiled {@link Pattern} (kind 1).
 */
public final class PatternHolder implements Serializable {
    public final int kind;
    public Object value;

    /**
     * Kind 0 leaves value null until something assigns it, so toString then yields "null".
     */
    public PatternHolder() {
        kind = 0;
    }

    @Override
    public final String toString() {
        switch (kind) {
            case 0:
                return String.valueOf((ContentLoader) value);
            default:
                {
                    String string = ((Pattern) value).toString();
                    Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
                    return string;
                }
        }
    }

    /**
     * The pattern is compiled here, so an invalid expression throws PatternSyntaxException at
     * construction rather than at first use.
     */
    public PatternHolder(String pattern) {
        kind = 1;
        Pattern patternCompile = Pattern.compile(pattern);
        Intrinsics.checkNotNullExpressionValue(patternCompile, "compile(...)");
        value = patternCompile;
    }
}
