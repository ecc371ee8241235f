/*
 * Robolectric tests for the font provider and the family typeface creator, using real font files
 * copied from test resources into the app cache. The font helper yields a readable file and info
 * yields a ProviderFontInfo for a URI, weight and italic flag. The tests check style-distance
 * scoring, best-font picking, skipping of unreadable files, which inputs give null and which
 * throw, and building a Typeface from a family instance built by reflection.
 */
package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fontprovider.ProviderFontInfo;

@RunWith(RobolectricTestRunner.class)
public class FontsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Copies the resource into the cache directory so Font.Builder and file URIs get a real path;
     * REPLACE_EXISTING lets tests reuse a name, and a missing resource fails the copy.
     */
    private File font(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    private static ProviderFontInfo info(Uri uri, int weight, boolean italic) {
        ProviderFontInfo info = new ProviderFontInfo();
        info.uri = uri;
        info.weight = weight;
        info.italic = italic;
        return info;
    }

    @Test
    public void picksTheNearestStyle() throws Exception {
        // Worked scores: 700 upright against 400 italic is expected to be 5, while 650 against 700
        // scores 0, so a 50 weight gap alone costs nothing.
        assertEquals(5, Api29FontProvider.styleDistance(new FontStyle(700, 0), new FontStyle(400, 1)));
        assertEquals(0, Api29FontProvider.styleDistance(new FontStyle(650, 0), new FontStyle(700, 0)));
        Font regular = new Font.Builder(font("Arvo-Regular.ttf")).build();
        Font boldItalic = new Font.Builder(font("Arvo-BoldItalic.ttf")).build();
        FontFamily family = new FontFamily.Builder(regular).addFont(boldItalic).build();
        // Style 3, Typeface.BOLD_ITALIC, must pick the bold italic font, and style 0 the regular
        // one.
        assertEquals(boldItalic, Api29FontProvider.pickBestFont(family, 3));
        assertEquals(regular, Api29FontProvider.pickBestFont(family, 0));
    }

    @Test
    public void createsTypefacesSkippingFontsThatFail() throws Exception {
        Api29FontProvider provider = new Api29FontProvider();
        Uri missing = Uri.fromFile(new File(app.getCacheDir(), "missing.ttf"));
        Uri bold = Uri.fromFile(font("Arvo-Bold.ttf"));
        // The missing file comes first, so the typeface is expected to be built from the bold file
        // without the failing entry aborting it.
        Typeface typeface = provider.createFromFontFiles(app, new ProviderFontInfo[] {info(missing, 400, false), info(bold, 700, false)}, 1);
        assertNotNull(typeface);
        // With only a failing entry nothing is left to build from, and the expected result is null
        // rather than an exception.
        assertNull(provider.createFromFontFiles(app, new ProviderFontInfo[] {info(missing, 400, false)}, 0));
        assertNull(provider.createFromResource(app, app.getResources(), 0, "missing.ttf", 0));
        // Unlike the file-based methods, a null stream and an empty font array are expected to
        // throw.
        assertThrows(RuntimeException.class, () -> provider.createFromStream(app, null));
        assertThrows(RuntimeException.class, () -> provider.matchFont(0, new ProviderFontInfo[0]));
    }

    @Test
    public void familyTypefaceCreatorBuildsThroughItsFactory() throws Exception {
        FamilyTypefaceCreator creator = new FamilyTypefaceCreator();
        // Uses the family class the creator itself holds, so createTypeface receives an instance
        // of exactly that class.
        Object family = creator.fontFamilyClass.getConstructor().newInstance();
        byte[] bytes = Files.readAllBytes(font("Arvo-Regular.ttf").toPath());
        // The direct buffer is filled and then flipped, so its position is 0 and its limit is the
        // font's length when addFontFromBuffer reads it.
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocateDirect(bytes.length).put(bytes);
        buffer.flip();
        creator.fontFamilyClass.getMethod("addFontFromBuffer", java.nio.ByteBuffer.class, int.class,
                android.graphics.fonts.FontVariationAxis[].class, int.class, int.class).invoke(family, buffer, 0, null, 400, 0);
        // The family is frozen before it is passed to createTypeface.
        creator.fontFamilyClass.getMethod("freeze").invoke(family);
        assertNotNull(creator.createTypeface(family));
    }
}
