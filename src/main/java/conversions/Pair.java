/*
 * A pair of classes: a source type and a target type.
 */
package conversions;

public final class Pair {
    public Class from;
    public Class to;
}
