/*
 * Builds a header list and looks up registered entries, all in one shared ArrayList whose element
 * type depends on the methods used. addHeader, removeHeader and build treat it as alternating name
 * and value strings, findFactory reads it as registry.Entry objects, and findAssignableTypes reads
 * it as conversions.Pair objects. Only the lookup methods are synchronized.
 */
package app.update;

import java.util.ArrayList;

import loaders.ContentLoader;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class HeaderBuilder {
    public final ArrayList entries;

    /**
     * Variants 1 to 4 start with a default-capacity list; any other value preallocates room for 20
     * elements, which is ten name/value pairs.
     */
    public HeaderBuilder(int i) {
        switch (i) {
            case 1:
                entries = new ArrayList();
                return;
            case 2:
                entries = new ArrayList();
                return;
            case 3:
                entries = new ArrayList();
                return;
            case 4:
                entries = new ArrayList();
                return;
            default:
                this.entries = new ArrayList(20);
                return;
        }
    }

    /**
     * Names always land at even indices, and duplicate names are kept; for example ("Accept", "
     * text ") appends "Accept" and then "text".
     */
    public void addHeader(String name, String value) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(value, "value");
        ArrayList arrayList = this.entries;
        arrayList.add(name);
        arrayList.add(StringsKt.trim(value).toString());
    }

    public Headers build() {
        return new Headers((String[]) this.entries.toArray(new String[0]));
    }

    /**
     * The first entry whose type equals or is a supertype of the given type wins, so list order
     * settles overlaps; null means no match.
     */
    public synchronized ContentLoader.Factory findFactory(Class type) {
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            registry.Entry entry = (registry.Entry) entries.get(i);
            if (entry.type.isAssignableFrom(type)) {
                return entry.factory;
            }
        }
        return null;
    }

    /**
     * A direct match with baseType returns only baseType; otherwise each distinct pair target that
     * accepts type and is a baseType is collected in list order.
     */
    public synchronized ArrayList findAssignableTypes(Class type, Class baseType) {
        ArrayList list = new ArrayList();
        if (baseType.isAssignableFrom(type)) {
            list.add(baseType);
            return list;
        }

        for (conversions.Pair pair : (ArrayList<conversions.Pair>) entries) {
            if (pair.from.isAssignableFrom(type) && baseType.isAssignableFrom(pair.to) && !list.contains(pair.to)) {
                list.add(pair.to);
            }
        }
        return list;
    }

    public void removeHeader(String str) {
        Intrinsics.checkNotNullParameter(str, "name");
        int i = 0;
        while (true){

            ArrayList arrayList = this.entries;
            if (i >= arrayList.size()) {
                return;
            }
            // Names and values are stored in pairs; drop both and recheck this slot.
            if (str.equalsIgnoreCase((String) arrayList.get(i))) {
                arrayList.remove(i);
                arrayList.remove(i);
                // Undoing the step keeps i on the same slot, so [a,1,a,2] loses both pairs in one
                // pass.
                i -= 2;
            }
            i += 2;
        }
    }
}
