/*
 * Plain fields naming a font resource by id, with its style and settings.
 */
package fontresource;

/**
 * One font of a font-family resource.
 */
public final class FontFileEntry {
    public int resourceId;
    public int weight;
    public boolean italic;
    public int ttcIndex;
    public String variationSettings;
}
