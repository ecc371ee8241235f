/*
 * Lazily produces the pieces of a character sequence separated by a single character, for
 * Splitter. hasNext finds the next piece and caches it in next, and next() hands it out and marks
 * it as not yet computed, so each piece is found once however the two calls are mixed. searchPos
 * holds where the next search starts and becomes -1 once the text is used up. Adjacent separators
 * give empty pieces, and empty text gives one empty piece.
 */
package app.text;

import core.RuntimeHelpers;

import java.util.Iterator;
import java.util.NoSuchElementException;

import split.SplitStrategy;

public final class SplitIterator implements Iterator {
   public int limit;
   public String next;
   public final NoneCharPredicate trimmer;
   public final SplitStrategy strategy;
   public final CharSequence text;
   public int searchPos;
   // 1 = next element ready, 2 = not computed yet, 3 = done, 4 = computing
   public int state;

   public SplitIterator(SplitStrategy strategy, Splitter splitter, CharSequence text) {
      this.strategy = strategy;
      this.state = 2;
      this.searchPos = 0;
      this.trimmer = splitter.trimmer;
      this.limit = splitter.limit;
      this.text = text;
   }

   @Override
   public final boolean hasNext() {
      int current = this.state;
      // A state of 4 means hasNext was entered again while computing, which is rejected with an
      // exception.
      if (current != 4) {
         switch (RuntimeHelpers.ordinal(current)) {
         case 0:
            return true;
         case 2:
            return false;
         default:
            this.state = 4;
            // For "a,b,,c" split on ',' the pieces are "a", "b", "" and "c": each separator found
            // at end sets searchPos to end + 1, and the last piece runs to the end of the text
            // with searchPos set to -1.
            int start = this.searchPos;

            while (true) {
               int end = this.searchPos;
               this.next = null;
               if (end != -1) {
                  // The cast requires the strategy's matcher to be a SingleCharPredicate.
                  SingleCharPredicate separator = (SingleCharPredicate) this.strategy.matcher;
                  CharSequence sequence = this.text;
                  int length = sequence.length();
                  com.google.common.base.Preconditions.checkPositionIndex(end, length);

                  while (true) {
                     if (end >= length) {
                        end = -1;
                        break;
                     }

                     if (separator.matches(sequence.charAt(end))) {
                        break;
                     }

                     ++end;
                  }

                  if (end == -1) {
                     this.searchPos = -1;
                     end = sequence.length();
                  } else {
                     this.searchPos = end + 1;
                  }

                  int nextPos = this.searchPos;
                  // If the search did not move past start, the position steps forward by one and
                  // the search repeats, ending at -1 once it passes the text's length.
                  if (nextPos == start) {
                     nextPos = nextPos + 1;
                     this.searchPos = nextPos;
                     if (nextPos > sequence.length()) {
                        this.searchPos = -1;
                     }
                     continue;
                  }

                  // The trimmer never matches, so these checks leave start and end unchanged and
                  // pieces are not trimmed.
                  NoneCharPredicate trimmer = this.trimmer;
                  if (start < end) {
                     sequence.charAt(start);
                     trimmer.getClass();
                  }

                  if (end > start) {
                     sequence.charAt(end - 1);
                     trimmer.getClass();
                  }

                  // When only one more piece is allowed, the rest of the text becomes that piece
                  // and the search ends; otherwise the remaining count drops by one.
                  int remaining = this.limit;
                  if (remaining == 1) {
                     this.searchPos = -1;
                     nextPos = sequence.length();
                     end = nextPos;
                     if (nextPos > start) {
                        sequence.charAt(nextPos - 1);
                        trimmer.getClass();
                     }
                  } else {
                     this.limit = remaining - 1;
                  }

                  this.next = sequence.subSequence(start, end).toString();
                  if (this.state != 3) {
                     this.state = 1;
                     return true;
                  }

                  return false;
               }

               // A searchPos of -1 means the text is used up, so iteration ends.
               this.state = 3;
               return false;
            }
         }
      } else {
         throw new IllegalStateException();
      }
   }

   @Override
   public final Object next() {
      if (this.hasNext()) {
         // Resetting the state makes the next hasNext compute a fresh piece.
         this.state = 2;
         String result = this.next;
         this.next = null;
         return result;
      } else {
         throw new NoSuchElementException();
      }
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException();
   }
}
