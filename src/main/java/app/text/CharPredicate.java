/*
 * Adapts a char test to Predicate by unboxing the argument as a Character.
 */
package app.text;

public abstract class CharPredicate implements Predicate {
   public abstract boolean matches(char c);

   @Override
   public final boolean apply(Object object) {
      return this.matches((Character) object);
   }
}
