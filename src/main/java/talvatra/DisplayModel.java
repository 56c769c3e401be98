package talvatra;

import java.util.BitSet;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Which lines of the base sequence are shown.
 */
final class DisplayModel
{
   private final BitSet visible;
   private final int size;

   private DisplayModel(final BitSet visible, final int size) {
      this.visible = visible;
      this.size = size;
   }

   /**
    * Shows all lines unless enabled. Enabled, it shows only the lines of a change and the options'
    * context lines around it; without a diff (null changes) it shows all lines.
    */
   static DisplayModel create(final TextDiff textDiff, @Nullable final List<ChangeRange> changes, final boolean enabled, final DisplayOptions options) {
      final int size = textDiff.getBaseSequence().size();
      final BitSet visible = new BitSet(size);
      if (!enabled || changes == null) {
         visible.set(0, size);
      }
      else {
         final LineSequence left = textDiff.getSequence(Side.LEFT);
         final LineSequence right = textDiff.getSequence(Side.RIGHT);
         for (final ChangeRange change : changes) {
            // In the base sequence a change's left lines come right before its right lines.
            final boolean hasLeft = change.getLeftTo() >= change.getLeftFrom();
            final boolean hasRight = change.getRightTo() >= change.getRightFrom();
            final int start = hasLeft ? left.getOrigin(change.getLeftFrom()) : right.getOrigin(change.getRightFrom());
            final int end = (hasRight ? right.getOrigin(change.getRightTo()) : left.getOrigin(change.getLeftTo())) + 1;
            visible.set(Math.max(0, start - options.contextLines), Math.min(size, end + options.contextLines));
         }
      }
      return new DisplayModel(visible, size);
   }

   boolean isVisible(final int line) {
      return visible.get(line);
   }

   /**
    * A model in which the edit is applied at the base line; the column is where the edit was
    * asked for in that line.
    */
   DisplayModel applyEdit(final int line, final int column, final TextEdit edit) {
      if (visible.get(line)) {
         return this;
      }
      final BitSet result = (BitSet)visible.clone();
      final int next = visible.nextSetBit(line);
      result.set(visible.previousSetBit(line) + 1, next >= 0 ? next : size);
      return new DisplayModel(result, size);
   }
}
