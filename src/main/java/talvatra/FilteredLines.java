package talvatra;

/**
 * The meta of the row that stands for count hidden sequence lines [startLine, endLine).
 */
final class FilteredLines
{
   final int count;
   final int startLine;
   final int endLine;

   FilteredLines(final int count, final int startLine, final int endLine) {
      this.count = count;
      this.startLine = startLine;
      this.endLine = endLine;
   }
}
