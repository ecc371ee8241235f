/*
 * Combines a list of predicates into one that holds only when all of them hold, and gives it value
 * equality and a readable form based on the list.
 */
package app.text;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public final class AndPredicate implements Predicate, Serializable {
   public final List components;

   public AndPredicate(List components) {
      this.components = components;
   }

   /**
    * Tests the components in list order and stops at the first false; an empty list yields true.
    */
   @Override
   public final boolean apply(Object object) {
      int i = 0;

      while (true) {
         List list = this.components;
         if (i >= list.size()) {
            return true;
         }

         if (!((Predicate) list.get(i)).apply(object)) {
            return false;
         }

         ++i;
      }
   }

   /**
    * Equal only to another AndPredicate whose list holds equal components in the same order.
    */
   @Override
   public final boolean equals(Object object) {
      if (object instanceof AndPredicate) {
         AndPredicate other = (AndPredicate) object;
         return this.components.equals(other.components);
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      // Adds a fixed offset to the list's hash, which keeps it consistent with equals.
      return this.components.hashCode() + 306654252;
   }

   @Override
   public final String toString() {
      // Produces for example Predicates.and(a,b) from each component's toString, separated by
      // commas without spaces.
      StringBuilder builder = new StringBuilder("Predicates.and(");
      Iterator iterator = this.components.iterator();
      boolean first = true;

      while (iterator.hasNext()) {
         Object component = iterator.next();
         if (!first) {
            builder.append(',');
         }

         builder.append(component);
         first = false;
      }

      builder.append(')');
      return builder.toString();
   }
}
