package regex;

/**
 * Null checks and equality in the argument order the callers use: name or expression first,
 * value second.
 */
public final class Intrinsics {
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNullExpressionValue(String expression, Object value) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkNotNullParameter(String name, Object value) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + name);
        }
    }

    /**
     * Always throws; callers follow the call with throw null.
     */
    public static void throwUninitializedPropertyAccessException(String name) {
        throw new RuntimeException("lateinit property " + name + " has not been initialized");
    }
}
