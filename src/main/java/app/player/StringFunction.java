/*
 * Holds three shared one-argument functions picked by kind: HEX, TRIM and NOT_EMPTY. Any kind
 * above 1 acts as NOT_EMPTY.
 */
package app.player;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class StringFunction extends Lambda implements functions.Mapper {
  public final int kind;

  public static final StringFunction HEX = new StringFunction(0);
  public static final StringFunction TRIM = new StringFunction(1);
  public static final StringFunction NOT_EMPTY = new StringFunction(2);

  public StringFunction(int i) {
    super(1);
    this.kind = i;
  }

  @Override
  public final Object invoke(Object it) {
    switch (this.kind) {
      case 0:
        byte b = ((Number) it).byteValue();
        // %02x pads to two lowercase digits and prints a negative byte as unsigned, so 10 gives
        // "0a" and -1 gives "ff".
        String format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
        return format;
      case 1:
        String it2 = (String) it;
        Intrinsics.checkNotNullParameter(it2, "it");
        return StringsKt.trim(it2).toString();
      default:
        String it3 = (String) it;
        Intrinsics.checkNotNullParameter(it3, "it");
        // Returns a Boolean. A blank string such as " " still yields true, because nothing is
        // trimmed here.
        return it3.length() > 0;
    }
  }
}
