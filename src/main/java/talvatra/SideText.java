/*
 * Holds one side's lines as read, with binary, truncated and unreadable flags and its line
 * endings, and hashes the lines once when built.
 */
package talvatra;

import java.util.List;

/**
 * The lines of one side, each with its ending, and how reading went.
 */
final class SideText
{
   final List<String> lines;
   final boolean binary;
   private final boolean truncated;
   private final boolean unreadable;
   final com.syntevo.q.io.LineEndings lineEndings;
   private final HashedLines hashedLines;

   SideText(final List<String> lines, final boolean binary, final boolean truncated, final boolean unreadable, final com.syntevo.q.io.LineEndings lineEndings) {
      this.lines = lines;
      this.binary = binary;
      this.truncated = truncated;
      this.unreadable = unreadable;
      this.lineEndings = lineEndings;
      // Hashed here once, so every getHashedLines call returns the same object.
      this.hashedLines = HashedLines.of(lines);
   }

   boolean isBinary() {
      return binary;
   }

   boolean isTruncated() {
      return truncated;
   }

   boolean isUnreadable() {
      return unreadable;
   }

   /**
    * A side exists whenever it could be read, even when binary or truncated.
    */
   boolean exists() {
      return !unreadable;
   }

   HashedLines getHashedLines() {
      return hashedLines;
   }
}
