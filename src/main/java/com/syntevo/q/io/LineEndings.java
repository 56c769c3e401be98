package com.syntevo.q.io;

import org.jetbrains.annotations.Nullable;

/**
 * The line endings found in a text: DEFAULT when it has none, MIXED when it has several kinds.
 */
public enum LineEndings
{
   DEFAULT(null),
   LF(LineEnding.LF),
   CRLF(LineEnding.CRLF),
   CR(LineEnding.CR),
   MIXED(null);

   @Nullable
   private final LineEnding lineEnding;

   LineEndings(@Nullable final LineEnding lineEnding) {
      this.lineEnding = lineEnding;
   }

   /**
    * The one ending of the text, null for DEFAULT and MIXED.
    */
   @Nullable
   public LineEnding getLineEnding() {
      return lineEnding;
   }

   public static boolean containsLineEnding(final String line) {
      return line.indexOf('\n') >= 0 || line.indexOf('\r') >= 0;
   }
}
