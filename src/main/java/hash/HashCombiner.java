/*
 * Folds a string into a running hash: acc 1, mult 31 and "a" give (1+97)*31 = 3038; a null s
 * throws.
 */
package hash;

public final class HashCombiner {
    /**
     * One step of a field-by-field hash: (acc + s.hashCode()) * mult.
     */
    public static int combine(int acc, int mult, String s) {
        return (acc + s.hashCode()) * mult;
    }
}
