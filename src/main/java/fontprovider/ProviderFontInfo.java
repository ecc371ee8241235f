/*
 * Plain data for one provider font: its file, its style and its collection index.
 */
package fontprovider;

import android.net.Uri;

/**
 * One font file a font provider returned.
 */
public final class ProviderFontInfo {
    public Uri uri;
    public int weight;
    public boolean italic;
    public int ttcIndex;
}
