/*
 * Abstract contract for producing a Typeface from each supported source: a font resource set,
 * provider results, a raw stream, or a single resource file. Concrete implementations supply every
 * creation path and also matchFont, which picks one ProviderFontInfo out of several for a
 * requested style.
 */
package typeface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.InputStream;

import fontprovider.ProviderFontInfo;
import fontresource.FontFileSet;

/**
 * Typeface creation from font resources, provider fonts, a stream or one resource file.
 */
public abstract class TypefaceCompatImpl {
    public abstract Typeface createFromFontInfo(Context context, FontFileSet fontFileSet, Resources resources, int style);

    /**
     * Takes provider results as a ProviderFontInfo array, the same array type that matchFont
     * selects from.
     */
    public abstract Typeface createFromFontFiles(Context context, ProviderFontInfo[] fontInfos, int style);

    public abstract Typeface createFromStream(Context context, InputStream inputStream);

    public abstract Typeface createFromResource(Context context, Resources resources, int id, String path, int style);

    public abstract ProviderFontInfo matchFont(int style, ProviderFontInfo[] fontInfos);
}
