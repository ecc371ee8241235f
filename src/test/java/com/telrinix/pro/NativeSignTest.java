/*
 * Checks that NativeSign.signature gives a fixed hex digest of the MAC and PIN joined end to end:
 * moving a character between the arguments keeps the result, while changing one PIN digit changes
 * it.
 */
package com.telrinix.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeSignTest {
    @Test
    public void signsMacFollowedByPinThroughTheStandIn() {
        NativeSign sign = NativeSign.INSTANCE;
        // FNV-1a 64 of "AA:BB:CC1234", the stand-in's digest.
        assertEquals("789e99d41a898c65", sign.signature("AA:BB:CC", "1234"));
        assertEquals(sign.signature("AA:BB:CC", "1234"), sign.signature("AA:BB:CC1", "234"));
        assertNotEquals(sign.signature("AA:BB:CC", "1234"), sign.signature("AA:BB:CC", "1235"));
    }
}
