package talvatra;

/**
 * A change between the left and right lines. The ends are inclusive, so an empty side has
 * to = from - 1, from being the insertion point.
 */
final class ChangeRange
{
   private final int leftFrom;
   private final int leftTo;
   private final int rightFrom;
   private final int rightTo;

   ChangeRange(final int leftFrom, final int leftTo, final int rightFrom, final int rightTo) {
      this.leftFrom = leftFrom;
      this.leftTo = leftTo;
      this.rightFrom = rightFrom;
      this.rightTo = rightTo;
   }

   int getLeftFrom() {
      return leftFrom;
   }

   int getLeftTo() {
      return leftTo;
   }

   int getRightFrom() {
      return rightFrom;
   }

   int getRightTo() {
      return rightTo;
   }

   int getFrom(final Side side) {
      return side.isLeft() ? leftFrom : rightFrom;
   }

   int getTo(final Side side) {
      return side.isLeft() ? leftTo : rightTo;
   }

   @Override
   public String toString() {
      return "[" + leftFrom + "," + leftTo + "]/[" + rightFrom + "," + rightTo + "]";
   }
}
