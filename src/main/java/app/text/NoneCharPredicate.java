/*
 * A character predicate that matches no character, shared through the single INSTANCE field.
 */
package app.text;

public final class NoneCharPredicate extends CharPredicate {
   public static final NoneCharPredicate INSTANCE = new NoneCharPredicate();

   @Override
   public final boolean matches(char c) {
      return false;
   }

   @Override
   public final String toString() {
      return "CharMatcher.none()";
   }
}
