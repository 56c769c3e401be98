package talvatra;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates what the model derives from a diff beyond its changes: the moved lines.
 */
class ContentsFactory
{
   /**
    * Finds runs of a change's left lines that appear again, with the same content, among the
    * right lines of another change. Each left line starts the longest such run that is still
    * free; the run becomes a Move with both sides moved.
    *
    * @param ignoreUpdateWarningIds the caller's token of this update
    */
   MoveSet detectMoves(final Object ignoreUpdateWarningIds, final DiffResult diff, final CancelCheck cancelCheck) throws CancelledException {
      final HashedLines left = diff.getLeft();
      final HashedLines right = diff.getRight();
      final List<ChangeRange> changes = diff.getChanges();
      final boolean[] usedRight = new boolean[right.size()];
      final List<Move> moves = new ArrayList<>();

      for (final ChangeRange source : changes) {
         cancelCheck.check(source.getLeftFrom());
         int i = source.getLeftFrom();
         while (i <= source.getLeftTo()) {
            int bestStart = -1;
            int bestLength = 0;
            for (final ChangeRange target : changes) {
               if (target == source) {
                  continue;
               }
               for (int j = target.getRightFrom(); j <= target.getRightTo(); j++) {
                  int length = 0;
                  while (i + length <= source.getLeftTo() && j + length <= target.getRightTo() && !usedRight[j + length]
                         && left.sameContent(i + length, right, j + length)) {
                     length++;
                  }
                  if (length > bestLength) {
                     bestStart = j;
                     bestLength = length;
                  }
               }
            }

            if (bestLength == 0) {
               i++;
               continue;
            }
            for (int j = bestStart; j < bestStart + bestLength; j++) {
               usedRight[j] = true;
            }
            moves.add(new Move(new MoveSide(i, i + bestLength, true), new MoveSide(bestStart, bestStart + bestLength, true), null));
            i += bestLength;
         }
      }
      return moves.isEmpty() ? MoveSet.NONE : new MoveSet(moves);
   }
}
