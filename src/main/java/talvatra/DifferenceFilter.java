package talvatra;

/**
 * Restricts the summary to the lines of a side's range; an empty range does not restrict.
 */
final class DifferenceFilter
{
   static final DifferenceFilter NONE = new DifferenceFilter(new LineRange(0, 0), new LineRange(0, 0));

   private final LineRange left;
   private final LineRange right;

   DifferenceFilter(final LineRange left, final LineRange right) {
      this.left = left;
      this.right = right;
   }

   LineRange getLeft() {
      return left;
   }

   LineRange getRight() {
      return right;
   }

}
