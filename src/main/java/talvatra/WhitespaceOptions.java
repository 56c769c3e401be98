/*
 * Pairs a comparison mode with a flag for ignoring blank lines. Each call derives a new
 * ComparisonSettings or LineMask from these. Value equality over both fields lets same compare two
 * options, null included.
 */
package talvatra;

import java.util.Objects;

/**
 * The host's whitespace options: how lines are compared, and whether blank lines are ignored.
 */
final class WhitespaceOptions
{
   private final ComparisonSettings.Mode mode;
   private final boolean ignoreBlankLines;

   WhitespaceOptions(final ComparisonSettings.Mode mode, final boolean ignoreBlankLines) {
      this.mode = mode;
      this.ignoreBlankLines = ignoreBlankLines;
   }

   /**
    * True when both are null, or when both hold the same mode and the same flag; Objects.equals
    * calls the first one's equals only when neither is null.
    */
   static boolean same(final WhitespaceOptions options1, final WhitespaceOptions options2) {
      return Objects.equals(options1, options2);
   }

   LineMask getIgnoredLines() {
      return new LineMask(ignoreBlankLines);
   }

   ComparisonSettings getComparisonSettings() {
      return new ComparisonSettings(mode);
   }

   @Override
   public boolean equals(final Object obj) {
      return obj instanceof WhitespaceOptions other && mode == other.mode && ignoreBlankLines == other.ignoreBlankLines;
   }

   @Override
   public int hashCode() {
      return Objects.hash(mode, ignoreBlankLines);
   }

   @Override
   public String toString() {
      // The mode's text, with ",ignoreBlankLines" added only when blank lines are ignored.
      return mode + (ignoreBlankLines ? ",ignoreBlankLines" : "");
   }
}
