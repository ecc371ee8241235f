/*
 * Holds a default flag of zero and looks up a logger named after the class when the class loads.
 */
package app.text;

import java.util.logging.Logger;

public abstract class TextConstants {
   public static final int DEFAULT_FLAG = 0;

   static {
      Logger.getLogger(TextConstants.class.getName());
   }
}
