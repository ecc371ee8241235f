/*
 * Checks the value types' equals and hashCode, and the StringFunction constants, under Robolectric
 * so that views can be built.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValueTypesTest {
    /**
     * Checks equality, matching hash codes and inequality with a value that differs in one field.
     */
    private static void assertValue(Object a, Object same, Object other) {
        assertEquals(a, same);
        assertEquals(a.hashCode(), same.hashCode());
        assertNotEquals(a, other);
    }

    @Test
    public void equalValuesAreEqualAndOneDifferingFieldIsNot() {
        assertValue(new UpdateInfo(52, "1.10.52", false, 7, "t", "m", "p", "w", "u", "ab", 40),
                new UpdateInfo(52, "1.10.52", false, 7, "t", "m", "p", "w", "u", "ab", 40),
                new UpdateInfo(52, "1.10.52", true, 7, "t", "m", "p", "w", "u", "ab", 40));
        assertValue(new HlsProbeResult(5000, "u", "s"), new HlsProbeResult(5000, "u", "s"), new HlsProbeResult(6000, "u", "s"));
        assertValue(new NativeSeriesEpisode("1", 2, "t", "u", "l", "r", 30, false),
                new NativeSeriesEpisode("1", 2, "t", "u", "l", "r", 30, false),
                new NativeSeriesEpisode("1", 2, "t", "u", "l", "r", 30, true));
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout root = new LinearLayout(context);
        ImageView image = new ImageView(context);
        TextView text = new TextView(context);
        TextView status = new TextView(context);
        TextView rating = new TextView(context);
        // View fields are compared as given, so a fresh TextView in the last slot makes the cards
        // unequal.
        assertValue(new NativeCarouselCard(root, image, text, status, rating), new NativeCarouselCard(root, image, text, status, rating),
                new NativeCarouselCard(root, image, text, status, new TextView(context)));
        assertValue(new TrackOption("English", null, 1), new TrackOption("English", null, 1), new TrackOption("English", null, 2));
    }

    @Test
    public void stringFunctions() {
        // Bytes become two lower-case hex digits read as unsigned, so -1 gives "ff" and 10 is
        // padded to "0a".
        assertEquals("ff", StringFunction.HEX.invoke((byte) -1));
        assertEquals("0a", StringFunction.HEX.invoke((byte) 10));
        // Leading and trailing whitespace, newline included, is removed, while inner spaces stay.
        assertEquals("a b", StringFunction.TRIM.invoke("  a b \n"));
        // A string of only whitespace still counts as not empty, and only the empty string gives
        // false.
        assertEquals(true, StringFunction.NOT_EMPTY.invoke(" "));
        assertEquals(false, StringFunction.NOT_EMPTY.invoke(""));
    }
}
