package emojimeta;

/**
 * The root table of the emoji metadata: its field in slot 6 is the vector of metadata items.
 */
public class MetadataList extends flatdata.Table {
}
