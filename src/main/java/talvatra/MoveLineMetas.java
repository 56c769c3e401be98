package talvatra;

import java.util.List;

/**
 * Per-line inline changes of the moved lines of each side, entry i for the move's i-th line.
 */
final class MoveLineMetas
{
   private final List[] left;
   private final List[] right;

   MoveLineMetas(final List[] left, final List[] right) {
      this.left = left;
      this.right = right;
   }

   List[] getLeft() {
      return left;
   }

   List[] getRight() {
      return right;
   }
}
