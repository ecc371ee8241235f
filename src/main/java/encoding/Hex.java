/*
 * Formats a byte array as lowercase hex, handing each byte to StringFunction.HEX.
 */
package encoding;

import app.player.StringFunction;

public final class Hex {
    /**
     * Two lowercase hex digits per byte, in order: {10, -1} becomes "0aff".
     */
    public static String toHexString(byte[] bytes) {
        // Presized for two characters per byte; an empty array gives an empty string.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(StringFunction.HEX.invoke(b));
        }
        return sb.toString();
    }
}
