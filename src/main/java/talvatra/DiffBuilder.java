package talvatra;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the matches of an LcsComputation into the changes between two sides.
 */
final class DiffBuilder
{
   private DiffBuilder() {
   }

   /**
    * The lines between two matched pairs form a change, unless all of them are masked. Unless the
    * mode is None, a matched pair whose endings differ is part of a change too. With
    * applyOptimization, changes that only masked lines separate are merged. A matched pair whose
    * contents differ, because whitespace was ignored, gives each line a meta: the other line's
    * content.
    *
    * @param matches for each left line the matched right line, or -1
    */
   static DiffResult build(final HashedLines left, final HashedLines right, final LineEndingMode lineEnding, final int[] matches,
                           final WhitespaceOptions options, final boolean applyOptimization, final CancelCheck cancelCheck) throws CancelledException {
      final LineMask mask = options.getIgnoredLines();
      final List<ChangeRange> changes = new ArrayList<>();
      final List[] leftMetas = new List[left.size()];
      final List[] rightMetas = new List[right.size()];
      boolean hasMetas = false;

      int leftFrom = 0;
      int rightFrom = 0;
      for (int i = 0; i <= left.size(); i++) {
         cancelCheck.check(i);
         final int j = i < left.size() ? matches[i] : right.size();
         if (j < 0 || i < left.size() && lineEnding != LineEndingMode.None
                      && !TextLines.getLineEnding(left.getLine(i)).equals(TextLines.getLineEnding(right.getLine(j)))) {
            continue;
         }

         if (!allMasked(left, leftFrom, i, mask) || !allMasked(right, rightFrom, j, mask)) {
            final ChangeRange previous = changes.isEmpty() ? null : changes.getLast();
            if (applyOptimization && previous != null
                && allMasked(left, previous.getLeftTo() + 1, leftFrom, mask) && allMasked(right, previous.getRightTo() + 1, rightFrom, mask)) {
               changes.set(changes.size() - 1, new ChangeRange(previous.getLeftFrom(), i - 1, previous.getRightFrom(), j - 1));
            }
            else {
               changes.add(new ChangeRange(leftFrom, i - 1, rightFrom, j - 1));
            }
         }

         if (i < left.size() && !left.getContent(i).equals(right.getContent(j))) {
            leftMetas[i] = List.of(right.getContent(j));
            rightMetas[j] = List.of(left.getContent(i));
            hasMetas = true;
         }
         leftFrom = i + 1;
         rightFrom = j + 1;
      }

      return new DiffResult(left, right, changes, hasMetas ? new LineMetas(leftMetas, rightMetas) : null);
   }

   /**
    * True when the lines [from, to) are all masked, or there are none.
    */
   private static boolean allMasked(final HashedLines lines, final int from, final int to, final LineMask mask) {
      for (int i = from; i < to; i++) {
         if (!mask.isMasked(lines.getContent(i))) {
            return false;
         }
      }
      return true;
   }
}
