package talvatra;

/**
 * How whitespace takes part when lines are compared.
 */
final class ComparisonSettings
{
   /**
    * EXACT compares lines as they are, TRIM without leading and trailing whitespace, IGNORE_ALL
    * without any whitespace.
    */
   enum Mode
   {
      EXACT,
      TRIM,
      IGNORE_ALL;

      /**
       * The part of a line (without its ending) that is compared.
       */
      String normalize(final String content) {
         return switch (this) {
            case EXACT -> content;
            case TRIM -> content.strip();
            case IGNORE_ALL -> content.replaceAll("\\s+", "");
         };
      }
   }

   private final Mode mode;

   ComparisonSettings(final Mode mode) {
      this.mode = mode;
   }

   Mode getMode() {
      return mode;
   }
}
