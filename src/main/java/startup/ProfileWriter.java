/*
 * Holds only static byte-array constants, each exactly four bytes long and ending in a zero byte,
 * giving the profile version header to write for each platform release.
 */
package startup;

/**
 * Profile format version headers, three digits and a NUL, by SDK level.
 */
public final class ProfileWriter {
    public static final byte[] VERSION_N = {'0', '0', '1', 0};
    public static final byte[] VERSION_O = {'0', '0', '5', 0};
    public static final byte[] VERSION_O_MR1 = {'0', '0', '9', 0};
    public static final byte[] VERSION_P = {'0', '1', '0', 0};
    public static final byte[] VERSION_S = {'0', '1', '5', 0};
}
