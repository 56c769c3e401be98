package talvatra;

/**
 * A mark on lineCount lines from a sequence line on; row is where the layout shows it.
 */
final class LineMark
{
   final int line;
   final int lineCount;
   final int row;

   LineMark(final int line, final int lineCount, final int row) {
      this.line = line;
      this.lineCount = lineCount;
      this.row = row;
   }
}
