package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * What computing a diff gives: the changes, the line metas and the moves.
 */
final class DiffData
{
   private final ChangeList changeList;
   @Nullable
   private final LineMetas lineMetas;
   private final MoveSet moves;

   DiffData(final ChangeList changeList, @Nullable final LineMetas lineMetas, final MoveSet moves) {
      this.changeList = changeList;
      this.lineMetas = lineMetas;
      this.moves = moves;
   }

   ChangeList getChangeList() {
      return changeList;
   }

   @Nullable
   LineMetas getLineMetas() {
      return lineMetas;
   }

   MoveSet getMoves() {
      return moves;
   }
}
