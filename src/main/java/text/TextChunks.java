/*
 * Both fields are public and mutable; ChunkIterator reads them again on every next call, so they
 * must be set before iterating.
 */
package text;

import android.graphics.Typeface;

/**
 * The pieces of input between delimiters, walked by ChunkIterator; also receives a retrieved
 * font through applyTypeface.
 */
public abstract class TextChunks {
    public CharSequence input;
    public char delimiter;

    public abstract void applyTypeface(Typeface typeface);
}
