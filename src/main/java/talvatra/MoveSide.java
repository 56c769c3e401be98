package talvatra;

/**
 * One side of a move: the half-open line range [from, to), and whether it moved.
 */
final class MoveSide
{
   private final int from;
   private final int to;
   private final boolean moved;

   MoveSide(final int from, final int to, final boolean moved) {
      this.from = from;
      this.to = to;
      this.moved = moved;
   }

   int getFrom() {
      return from;
   }

   int getTo() {
      return to;
   }

   boolean isMoved() {
      return moved;
   }
}
