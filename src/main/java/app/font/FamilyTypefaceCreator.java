/*
 * Creates a Typeface by reflection through Typeface's non-public createFromFamiliesWithDefault
 * method. findCreateMethod looks the method up for a given family class, and createTypeface calls
 * it with the one family it receives wrapped in a one-element array. Reflection failures are
 * rethrown as RuntimeException.
 */
package app.font;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class FamilyTypefaceCreator extends TypefaceCompatBaseImpl {
    @Override
    public final Typeface createTypeface(Object obj) {
        try {
            Object families = Array.newInstance(this.fontFamilyClass, 1);
            Array.set(families, 0, obj);
            // The method is static, so the receiver is null. The call passes the family array, the
            // fallback name "sans-serif" and -1 for both int arguments.
            return (Typeface) this.createFromFamiliesMethod.invoke(null, new Object[]{families, "sans-serif", -1, -1});
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final Method findCreateMethod(Class cls) throws NoSuchMethodException {
        // getDeclaredMethod needs the exact array parameter type, so a throwaway one-element array
        // of cls supplies its class.
        Class<?> arrayClass = Array.newInstance(cls, 1).getClass();
        Class<?> intClass = Integer.TYPE;
        Method declaredMethod = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault", arrayClass, String.class, intClass, intClass);
        declaredMethod.setAccessible(true);
        return declaredMethod;
    }
}
