package talvatra;

/**
 * A half-open range of lines or rows [start, end).
 */
final class LineRange
{
   private final int start;
   private final int end;

   LineRange(final int start, final int end) {
      this.start = start;
      this.end = end;
   }

   int getStart() {
      return start;
   }

   int getEnd() {
      return end;
   }

   boolean isEmpty() {
      return end <= start;
   }
}
