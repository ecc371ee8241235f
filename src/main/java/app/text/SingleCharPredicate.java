/*
 * Matches exactly one character and prints itself with that character written as a unicode escape.
 */
package app.text;

public final class SingleCharPredicate extends CharPredicate {
   public final char character;

   public SingleCharPredicate(char character) {
      this.character = character;
   }

   @Override
   public final boolean matches(char c) {
      boolean matched;
      if (c == this.character) {
         matched = true;
      } else {
         matched = false;
      }

      return matched;
   }

   @Override
   public final String toString() {
      // renders the character as a \\uXXXX escape
      char[] chars = new char[]{'\\', 'u', 0, 0, 0, 0};
      char remaining = this.character;

      for (int i = 0; i < 4; ++i) {
         chars[5 - i] = "0123456789ABCDEF".charAt(remaining & 15);
         remaining >>= 4;
      }

      String escaped = String.copyValueOf(chars);
      // The added 18 is the length of the fixed text around the escape.
      StringBuilder builder = new StringBuilder(String.valueOf(escaped).length() + 18);
      builder.append("CharMatcher.is('");
      builder.append(escaped);
      builder.append("')");
      return builder.toString();
   }
}
