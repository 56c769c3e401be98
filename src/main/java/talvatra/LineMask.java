package talvatra;

/**
 * Picks the lines that take part in no change of their own: blank lines, when they are ignored.
 */
final class LineMask
{
   private final boolean blankLines;

   LineMask(final boolean blankLines) {
      this.blankLines = blankLines;
   }

   /**
    * @param content the line without its ending
    */
   boolean isMasked(final String content) {
      return blankLines && content.isBlank();
   }
}
