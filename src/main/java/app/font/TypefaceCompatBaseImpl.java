/*
 * Resolves, once per instance, the reflective handles that subclasses build typefaces with. The
 * constructor loads the FontFamily class by name and asks the subclass's findCreateMethod for the
 * factory method on it. createTypeface then works from those two final fields.
 */
package app.font;

import android.graphics.Typeface;

import java.lang.reflect.Method;

/**
 * Looks up the hidden android.graphics.FontFamily class and the factory method for it; both stay
 * null when either lookup fails.
 */
public abstract class TypefaceCompatBaseImpl {
    public final Class fontFamilyClass;
    public final Method createFromFamiliesMethod;

    public TypefaceCompatBaseImpl() {
        Class familyClass;
        Method method;
        try {
            familyClass = Class.forName("android.graphics.FontFamily");
            // findCreateMethod is a subclass method called from this constructor, so it runs
            // before the subclass's own field initializers.
            method = findCreateMethod(familyClass);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            familyClass = null;
            method = null;
        }
        this.fontFamilyClass = familyClass;
        this.createFromFamiliesMethod = method;
    }

    public abstract Typeface createTypeface(Object family);

    public abstract Method findCreateMethod(Class fontFamilyClass) throws NoSuchMethodException;
}
