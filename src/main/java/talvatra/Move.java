package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * Lines that left one place of the left text and reappear at another place of the right text.
 */
final class Move
{
   private final MoveSide left;
   private final MoveSide right;
   @Nullable
   private final MoveLineMetas lineMetas;

   Move(final MoveSide left, final MoveSide right, @Nullable final MoveLineMetas lineMetas) {
      this.left = left;
      this.right = right;
      this.lineMetas = lineMetas;
   }

   MoveSide getLeft() {
      return left;
   }

   MoveSide getRight() {
      return right;
   }

   MoveSide getSide(final Side side) {
      return side.isLeft() ? left : right;
   }

   /**
    * Null for an exact move.
    */
   @Nullable
   MoveLineMetas getLineMetas() {
      return lineMetas;
   }
}
