/*
 * Splits text on the separator of its SplitStrategy into an unmodifiable list of strings, using a
 * SplitIterator that never trims and whose piece limit is Integer.MAX_VALUE.
 */
package app.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import split.SplitStrategy;

public final class Splitter {
   public final NoneCharPredicate trimmer;
   public final int limit;
   public final SplitStrategy strategy;

   public Splitter(SplitStrategy strategy) {
      this.strategy = strategy;
      this.trimmer = NoneCharPredicate.INSTANCE;
      this.limit = Integer.MAX_VALUE;
   }

   /**
    * Both the text and the strategy must be non-null; the iterator is drained fully before the
    * list is wrapped, so the result does not change afterwards.
    */
   public final List split(CharSequence sequence) {
      Objects.requireNonNull(sequence);
      SplitStrategy splitStrategy = this.strategy;
      Objects.requireNonNull(splitStrategy);
      Iterator iterator = new SplitIterator(splitStrategy, this, sequence);
      ArrayList parts = new ArrayList();

      while (iterator.hasNext()) {
         parts.add((String) iterator.next());
      }

      return Collections.unmodifiableList(parts);
   }
}
