package regex;

import java.io.Serializable;

/**
 * Base of the function objects; callers cast them to Mapper or Factory to call them.
 */
public abstract class Lambda implements Serializable {
    public final int arity;

    /**
     * The no-argument form serves the one-argument functions (Mapper).
     */
    public Lambda() {
        this(1);
    }

    public Lambda(int arity) {
        this.arity = arity;
    }
}
