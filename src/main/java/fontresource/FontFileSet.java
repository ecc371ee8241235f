/*
 * Groups the font entries that make up one font-family resource.
 */
package fontresource;

public final class FontFileSet {
    public FontFileEntry[] entries;
}
