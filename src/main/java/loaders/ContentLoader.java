/*
 * An empty marker interface with a nested, equally empty Factory interface.
 */
package loaders;

public interface ContentLoader {
    interface Factory {
    }
}
