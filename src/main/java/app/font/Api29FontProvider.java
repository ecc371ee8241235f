/*
 * Builds Typeface objects from packaged font resources or from fonts opened through a
 * ContentResolver, using the android.graphics.fonts Font and FontFamily builders. Both list-based
 * create methods turn each entry into a Font and collect the fonts into one FontFamily. An entry
 * that fails with IOException is skipped, and the result is null when no font loads or anything
 * else throws. The family is wrapped by Typeface.CustomFallbackBuilder, with its style set to the
 * font that pickBestFont finds closest to the requested style bits. Creating from a stream and
 * matching a font always throw.
 */
package app.font;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

import fontprovider.ProviderFontInfo;
import fontresource.FontFileEntry;
import fontresource.FontFileSet;
import typeface.TypefaceCompatImpl;

public final class Api29FontProvider extends TypefaceCompatImpl {
    /**
     * Bit 1 of i asks for bold (weight 700, else 400) and bit 2 asks for italic (slant 1). The
     * scan keeps the first font with the lowest distance, so ties go to the earlier font. Example:
     * for i = 3, a 700 upright font scores 0 + 2 = 2 and a 400 italic font scores 3 + 0 = 3, so
     * the upright bold wins. The family must hold at least one font, which every family built here
     * does.
     */
    public static Font pickBestFont(FontFamily fontFamily, int i) {
        FontStyle fontStyle = new FontStyle((i & 1) != 0 ? FontStyle.FONT_WEIGHT_BOLD : FontStyle.FONT_WEIGHT_NORMAL, (i & 2) != 0 ? 1 : 0);
        Font font = fontFamily.getFont(0);
        int distance = styleDistance(fontStyle, font.getStyle());
        int bestDistance = distance;
        for (int index = 1; index < fontFamily.getSize(); index++) {
            Font candidate = fontFamily.getFont(index);
            int candidateDistance = styleDistance(fontStyle, candidate.getStyle());
            if (candidateDistance < bestDistance) {
                font = candidate;
                bestDistance = candidateDistance;
            }
        }
        return font;
    }

    /**
     * Weight difference counts in whole hundreds through integer division, and a slant mismatch
     * adds 2. Example: 700 against 400 gives 3, while 700 against 650 gives 0 because 50 / 100
     * truncates to 0.
     */
    public static int styleDistance(FontStyle fontStyle, FontStyle other) {
        return (Math.abs(fontStyle.getWeight() - other.getWeight()) / 100) + (fontStyle.getSlant() == other.getSlant() ? 0 : 2);
    }

    @Override
    public final Typeface createFromFontInfo(Context context, FontFileSet fontFileSet, Resources resources, int i) {
        try {
            FontFileEntry[] entries = fontFileSet.entries;
            FontFamily.Builder builder = null;
            for (FontFileEntry fontFileEntry : entries) {
                try {
                    // Each entry keeps its own weight, slant, collection index and variation
                    // settings. An IOException drops only that entry, and the loop goes on with
                    // the rest.
                    Font font = new Font.Builder(resources, fontFileEntry.resourceId).setWeight(fontFileEntry.weight).setSlant(!fontFileEntry.italic ? 0 : 1).setTtcIndex(fontFileEntry.ttcIndex).setFontVariationSettings(fontFileEntry.variationSettings).build();
                    // FontFamily.Builder needs a first font in its constructor, so the first font
                    // that loads creates the builder and later fonts are added to it.
                    if (builder == null) {
                        builder = new FontFamily.Builder(font);
                    } else {
                        builder.addFont(font);
                    }
                } catch (IOException unused) {
                }
            }
            // Null when no entry produced a font, which includes an empty entries array.
            if (builder == null) {
                return null;
            }
            FontFamily family = builder.build();
            return new Typeface.CustomFallbackBuilder(family).setStyle(pickBestFont(family, i).getStyle()).build();
        } catch (Exception unused2) {
            return null;
        }
    }

    @Override
    public final Typeface createFromFontFiles(Context context, ProviderFontInfo[] fontInfos, int i) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            FontFamily.Builder builder = null;
            for (ProviderFontInfo providerFontInfo : fontInfos) {
                // Try-with-resources closes each descriptor after its Font is built. A null
                // descriptor is skipped without error, and an IOException on open skips just that
                // provider entry.
                try (ParcelFileDescriptor openFileDescriptor = contentResolver.openFileDescriptor(providerFontInfo.uri, "r", null)) {
                    if (openFileDescriptor != null) {
                        Font font = new Font.Builder(openFileDescriptor).setWeight(providerFontInfo.weight).setSlant(!providerFontInfo.italic ? 0 : 1).setTtcIndex(providerFontInfo.ttcIndex).build();
                        if (builder == null) {
                            builder = new FontFamily.Builder(font);
                        } else {
                            builder.addFont(font);
                        }
                    }
                } catch (IOException unused) {
                    continue;
                }
            }
            if (builder == null) {
                return null;
            }
            FontFamily family = builder.build();
            return new Typeface.CustomFallbackBuilder(family).setStyle(pickBestFont(family, i).getStyle()).build();
        } catch (Exception unused2) {
            return null;
        }
    }

    @Override
    public final Typeface createFromStream(Context context, InputStream inputStream) {
        // Always throws, so callers on this platform level must go through the other create
        // methods.
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    @Override
    public final Typeface createFromResource(Context context, Resources resources, int i, String str, int i2) {
        try {
            // Only the resource id is used. The string and the second int are ignored, and the
            // Typeface style comes from the font itself.
            Font font = new Font.Builder(resources, i).build();
            FontFamily family = new FontFamily.Builder(font).build();
            return new Typeface.CustomFallbackBuilder(family).setStyle(font.getStyle()).build();
        } catch (Exception unused) {
            return null;
        }
    }

    @Override
    public final ProviderFontInfo matchFont(int i, ProviderFontInfo[] fontInfos) {
        // Always throws, like createFromStream.
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }
}
