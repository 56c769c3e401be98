package talvatra;

import java.util.List;

/**
 * The moves found in a diff.
 */
final class MoveSet
{
   static final MoveSet NONE = new MoveSet(List.of());

   private final List<Move> moves;

   MoveSet(final List<Move> moves) {
      this.moves = moves;
   }

   List<Move> getMoves() {
      return moves;
   }
}
