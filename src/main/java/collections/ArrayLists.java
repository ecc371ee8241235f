package collections;

import java.util.ArrayList;

public final class ArrayLists {
    /**
     * The non-null elements in their order, in a new list.
     */
    public static ArrayList filterNotNull(Object[] array) {
        ArrayList list = new ArrayList();
        for (Object element : array) {
            if (element != null) {
                list.add(element);
            }
        }
        return list;
    }
}
