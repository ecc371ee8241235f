/*
 * Mutable record pairing a Class with the ContentLoader.Factory registered for it.
 */
package registry;

import loaders.ContentLoader;

public final class Entry {
    public Class type;
    public ContentLoader.Factory factory;
}
